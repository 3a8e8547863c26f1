/*
 * Glide decoder that parses an InputStream into an androidsvg SVG object and wraps it in a
 * SimpleResource.
 */
package com.lorratra.supermarket.WebServices;

import com.bumptech.glide.load.Options;
import com.bumptech.glide.load.ResourceDecoder;
import com.bumptech.glide.load.engine.Resource;
import com.bumptech.glide.load.resource.SimpleResource;
import com.caverock.androidsvg.SVG;

import java.io.IOException;
import java.io.InputStream;

public class SvgDecoder implements ResourceDecoder<InputStream, SVG> {

    @Override
    public boolean handles(InputStream source, Options options) throws IOException {
        // Accepts every stream, so any source routed to this decoder is parsed as SVG.
        return true;
    }

    @Override
    public Resource<SVG> decode(InputStream source, int width, int height, Options options)
            throws IOException {
        return decode(source, width, height);
    }

    public Resource<SVG> decode(InputStream source, int width, int height) throws IOException {
        try {
            SVG svg = SVG.getFromInputStream(source);
            return new SimpleResource<SVG>(svg);
        } catch (com.caverock.androidsvg.SVGParseException ex) {
            throw new IOException("Cannot load SVG from stream", ex);
        }
    }
}
