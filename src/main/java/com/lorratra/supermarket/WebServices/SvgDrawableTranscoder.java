/*
 * Glide transcoder that turns a decoded SVG into a PictureDrawable by recording the SVG into a
 * Picture. The Options overload forwards to the one-argument version.
 */
package com.lorratra.supermarket.WebServices;

import android.graphics.Picture;
import android.graphics.drawable.PictureDrawable;

import com.bumptech.glide.load.Options;
import com.bumptech.glide.load.engine.Resource;
import com.bumptech.glide.load.resource.SimpleResource;
import com.bumptech.glide.load.resource.transcode.ResourceTranscoder;
import com.caverock.androidsvg.SVG;

public class SvgDrawableTranscoder implements
        ResourceTranscoder<SVG, PictureDrawable> {

    @Override
    public Resource<PictureDrawable> transcode(Resource<SVG> toTranscode,
                                               Options options) {
        return transcode(toTranscode);
    }

    public Resource<PictureDrawable> transcode(Resource<SVG> toTranscode) {

        SVG svg = toTranscode.get();
        // Rendering happens once, here. The drawable then replays the recorded picture each time
        // it draws.
        Picture picture = svg.renderToPicture();
        PictureDrawable drawable = new PictureDrawable(picture);
        return new SimpleResource<PictureDrawable>(drawable);
    }
}
