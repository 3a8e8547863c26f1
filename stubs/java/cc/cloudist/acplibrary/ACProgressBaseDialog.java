// Stand-in for ACProgress's ACProgressBaseDialog: the library is not served by any registry reachable here.
// The app only declares a field of this type, so it is a plain dialog.
package cc.cloudist.acplibrary;

import android.app.Dialog;
import android.content.Context;

public class ACProgressBaseDialog extends Dialog {

    public ACProgressBaseDialog(Context context) {
        super(context);
    }
}
