// Stand-in for ganfra's MaterialSpinner: the library is not served by any registry reachable here.
package fr.ganfra.materialspinner;

import android.content.Context;
import android.database.DataSetObserver;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Spinner;
import android.widget.SpinnerAdapter;
import android.widget.TextView;

/**
 * A Spinner whose first row is a hint. The given adapter's item i is at position i + 1, so
 * setSelection(i + 1) selects item i, and the positions reported to an OnItemSelectedListener
 * count the hint row too (position 0 is the hint, whose item is the hint text).
 * The hint is the android:hint (or ms_hint) attribute, else "Select".
 */
public class MaterialSpinner extends Spinner {

    /**
     * This stub paints no underline, floating label or error text, all of which the library's
     * MaterialSpinner draws itself. Only the hint row is imitated here.
     */
    private static final String DEFAULT_HINT = "Select";

    private CharSequence hint = DEFAULT_HINT;

    public MaterialSpinner(Context context) {
        super(context);
    }

    public MaterialSpinner(Context context, AttributeSet attrs) {
        super(context, attrs);
        readHint(context, attrs);
    }

    private void readHint(Context context, AttributeSet attrs) {
        if (attrs == null) {
            return;
        }
        for (int i = 0; i < attrs.getAttributeCount(); i++) {
            String name = attrs.getAttributeName(i);
            if (!"hint".equals(name) && !"ms_hint".equals(name)) {
                continue;
            }
            int res = attrs.getAttributeResourceValue(i, 0);
            CharSequence value = res != 0 ? context.getText(res) : attrs.getAttributeValue(i);
            if (value != null && value.length() > 0) {
                hint = value;
            }
            return;
        }
    }

    @Override
    public void setAdapter(SpinnerAdapter adapter) {
        super.setAdapter(adapter == null ? null : new HintAdapter(adapter));
    }

    /** The given adapter behind a hint row at position 0. */
    private final class HintAdapter extends BaseAdapter {

        private final SpinnerAdapter items;

        HintAdapter(SpinnerAdapter items) {
            this.items = items;
            items.registerDataSetObserver(new DataSetObserver() {
                @Override
                public void onChanged() {
                    notifyDataSetChanged();
                }

                @Override
                public void onInvalidated() {
                    notifyDataSetInvalidated();
                }
            });
        }

        @Override
        public int getCount() {
            return items.getCount() + 1;
        }

        @Override
        public Object getItem(int position) {
            return position == 0 ? hint.toString() : items.getItem(position - 1);
        }

        @Override
        public long getItemId(int position) {
            return position == 0 ? -1 : items.getItemId(position - 1);
        }

        @Override
        public boolean areAllItemsEnabled() {
            return false;
        }

        @Override
        public boolean isEnabled(int position) {
            return position != 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            if (position == 0) {
                return hintView(parent);
            }
            return items.getView(position - 1, reusable(convertView), parent);
        }

        @Override
        public View getDropDownView(int position, View convertView, ViewGroup parent) {
            if (position == 0) {
                return hintView(parent);
            }
            return items.getDropDownView(position - 1, reusable(convertView), parent);
        }

        private View reusable(View convertView) {
            return convertView != null && convertView.getTag() == HintAdapter.this ? null : convertView;
        }

        private View hintView(ViewGroup parent) {
            TextView view = new TextView(parent.getContext());
            view.setTag(HintAdapter.this);
            view.setText(hint);
            // The hint is always gray with 8dp padding in this stub. The library instead takes the
            // hint's color from its ms_hintColor attribute.
            view.setTextColor(Color.GRAY);
            int pad = Math.round(8 * parent.getResources().getDisplayMetrics().density);
            view.setPadding(pad, pad, pad, pad);
            return view;
        }
    }
}
