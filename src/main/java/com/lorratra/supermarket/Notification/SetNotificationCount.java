/*
 * Puts a count badge into the icon's layer with id R.id.ic_badge, reusing a BadgeDrawable already
 * in that layer or creating a new one.
 */
package com.lorratra.supermarket.Notification;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;

import com.lorratra.supermarket.R;

public class SetNotificationCount {

    public static void setBadgeCount(Context context, LayerDrawable icon, int count) {
        BadgeDrawable badge;
        Drawable reuse = icon.findDrawableByLayerId(R.id.ic_badge);
        if (reuse != null && reuse instanceof BadgeDrawable) {
            badge = (BadgeDrawable) reuse;
        } else {
            badge = new BadgeDrawable(context);
        }
        badge.setCount(count);
        // mutate keeps this change from reaching other drawables that share the icon's state.
        icon.mutate();
        icon.setDrawableByLayerId(R.id.ic_badge, badge);
    }
}
