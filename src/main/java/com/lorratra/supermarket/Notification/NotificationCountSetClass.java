/*
 * Takes a menu item's icon, which must be a LayerDrawable, and hands it with the count to
 * SetNotificationCount.setBadgeCount to draw a badge.
 */
package com.lorratra.supermarket.Notification;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.LayerDrawable;
import android.view.MenuItem;

public class NotificationCountSetClass extends Activity {

    private static LayerDrawable icon;

    public static void setAddToCart(Context context, MenuItem item, int count) {
        icon = (LayerDrawable) item.getIcon();
        SetNotificationCount.setBadgeCount(context, icon, setNotifyCount(count));
    }

    public static int setNotifyCount(int count) {
        // The count is returned unchanged.
        return count;
    }

}
