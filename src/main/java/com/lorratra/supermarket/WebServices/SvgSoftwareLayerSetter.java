/*
 * Glide listener for PictureDrawable loads that puts the target's ImageView on a software layer
 * when a picture arrives and removes the layer when the load fails. The two overriding methods
 * adapt Glide's callbacks to the helper methods, turning DataSource into a memory-cache flag.
 */
package com.lorratra.supermarket.WebServices;

import android.graphics.drawable.PictureDrawable;
import android.os.Build;
import android.view.View;
import android.widget.ImageView;

import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.ImageViewTarget;
import com.bumptech.glide.request.target.Target;

public class SvgSoftwareLayerSetter<T> implements RequestListener<PictureDrawable> {

    public boolean onException(Exception e, T model, Target<PictureDrawable> target, boolean isFirstResource) {
        // The target must be an ImageViewTarget; any other target throws ClassCastException here.
        ImageView view = ((ImageViewTarget<?>) target).getView();
        // setLayerType exists only from Honeycomb on, so older devices skip the call.
        if (android.os.Build.VERSION_CODES.HONEYCOMB <= android.os.Build.VERSION.SDK_INT) {
            view.setLayerType(View.LAYER_TYPE_NONE, null);
        }
        // Returning false lets Glide carry on with its normal handling for the target.
        return false;
    }

    public boolean onResourceReady(PictureDrawable resource, T model, Target<PictureDrawable> target, boolean isFromMemoryCache, boolean isFirstResource) {
        ImageView view = ((ImageViewTarget<?>) target).getView();
        if (android.os.Build.VERSION_CODES.HONEYCOMB <= android.os.Build.VERSION.SDK_INT) {
            view.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
        }
        return false;
    }

    @Override
    public boolean onLoadFailed(GlideException e, Object model, Target<PictureDrawable> target, boolean isFirstResource) {
        // The cast to T is unchecked, so it does no runtime test.
        return onException(e, (T) model, target, isFirstResource);
    }

    @Override
    public boolean onResourceReady(PictureDrawable resource, Object model, Target<PictureDrawable> target, DataSource dataSource, boolean isFirstResource) {
        return onResourceReady(resource, (T) model, target, dataSource == DataSource.MEMORY_CACHE, isFirstResource);
    }

}
