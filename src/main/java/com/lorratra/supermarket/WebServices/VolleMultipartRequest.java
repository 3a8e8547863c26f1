/*
 * Volley request that builds a multipart/form-data body by hand and hands the server's reply back
 * unparsed. Subclasses override getParams for text fields and getByteData for files; getBody
 * writes every text part first, then every file part, then the closing boundary, all separated by
 * the boundary string that getBodyContentType also reports. parseNetworkResponse wraps the raw
 * response with cache headers and deliverResponse passes it to the listener.
 */
package com.lorratra.supermarket.WebServices;

import com.android.volley.AuthFailureError;
import com.android.volley.NetworkResponse;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.toolbox.HttpHeaderParser;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URLConnection;
import java.util.Map;

/**
 * A multipart/form-data request. Its body holds each getParams() entry as a form field and each
 * getByteData() entry as a file part; the reply is handed over raw, as a NetworkResponse.
 */
public class VolleMultipartRequest extends Request<NetworkResponse> {
    private static final String LINE_END = "\r\n";
    private static final String TWO_HYPHENS = "--";

    /**
     * Built once per instance from the clock, and the same field feeds both the content-type
     * header and the body, so the two always agree.
     */
    private final String boundary = "volleymultipart" + System.currentTimeMillis();
    private final Response.Listener<NetworkResponse> mListener;

    public VolleMultipartRequest(int method, String url,
                                 Response.Listener<NetworkResponse> listener,
                                 Response.ErrorListener errorListener) {
        super(method, url, errorListener);
        this.mListener = listener;
    }

    /**
     * The file parts, keyed by form field name. None by default.
     */
    protected Map<String, DataPart> getByteData() throws AuthFailureError {
        // Returning null makes getBody write only the text fields and the closing boundary.
        return null;
    }

    @Override
    public String getBodyContentType() {
        return "multipart/form-data;boundary=" + boundary;
    }

    /**
     * As with Volley's own requests, a null key or value in getParams() is refused: the request
     * then fails and the error listener is told.
     */
    @Override
    public byte[] getBody() throws AuthFailureError {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try {
            Map<String, String> params = getParams();
            if (params != null) {
                for (Map.Entry<String, String> entry : params.entrySet()) {
                    if (entry.getKey() == null || entry.getValue() == null) {
                        throw new IllegalArgumentException(String.format(
                                "getParams() returned a map containing a null key or value: (%s, %s)."
                                        + " All keys and values must be non-null.",
                                entry.getKey(), entry.getValue()));
                    }
                    // A field with key name and value A is written as the boundary line, then
                    // Content-Disposition: form-data; name="name", an empty line, and A followed
                    // by CRLF.
                    writeText(out, TWO_HYPHENS + boundary + LINE_END);
                    writeText(out, "Content-Disposition: form-data; name=\"" + entry.getKey() + "\"" + LINE_END);
                    writeText(out, LINE_END);
                    writeText(out, entry.getValue() + LINE_END);
                }
            }
            Map<String, DataPart> data = getByteData();
            if (data != null) {
                for (Map.Entry<String, DataPart> entry : data.entrySet()) {
                    DataPart part = entry.getValue();
                    if (entry.getKey() == null || part == null) {
                        throw new IllegalArgumentException("getByteData() returned a map containing a null key or value");
                    }
                    writeText(out, TWO_HYPHENS + boundary + LINE_END);
                    writeText(out, "Content-Disposition: form-data; name=\"" + entry.getKey()
                            + "\"; filename=\"" + part.fileName + "\"" + LINE_END);
                    writeText(out, "Content-Type: " + part.getType() + LINE_END);
                    writeText(out, LINE_END);
                    // A part with null bytes still gets its headers and trailing CRLF, so the
                    // server sees an empty file.
                    if (part.content != null) {
                        out.write(part.content);
                    }
                    writeText(out, LINE_END);
                }
            }
            // The closing delimiter is the boundary with two extra hyphens after it; without it
            // the body is an unterminated multipart message.
            writeText(out, TWO_HYPHENS + boundary + TWO_HYPHENS + LINE_END);
        } catch (IOException e) {
            // write(byte[]) and getBytes with an unsupported encoding both declare IOException; it
            // is rethrown unchecked because getBody may only throw AuthFailureError.
            throw new IllegalStateException("Could not build the multipart body", e);
        }
        return out.toByteArray();
    }

    private void writeText(ByteArrayOutputStream out, String text) throws UnsupportedEncodingException, IOException {
        // Text is encoded with getParamsEncoding, UTF-8 unless a subclass overrides it, while file
        // bytes are copied as they are.
        out.write(text.getBytes(getParamsEncoding()));
    }

    @Override
    protected Response<NetworkResponse> parseNetworkResponse(NetworkResponse response) {
        return Response.success(response, HttpHeaderParser.parseCacheHeaders(response));
    }

    @Override
    protected void deliverResponse(NetworkResponse response) {
        // With no listener the parsed response is dropped without notice.
        if (mListener != null) {
            mListener.onResponse(response);
        }
    }

    /**
     * One file of the body: its name as sent and its bytes. The content type is guessed from the
     * name (for example image/jpeg for "IMG_1.jpg"), application/octet-stream when unknown.
     */
    public static class DataPart {
        private final String fileName;
        private final byte[] content;

        public DataPart(String fileName, byte[] content) {
            this.fileName = fileName;
            this.content = content;
        }

        String getType() {
            // Only the name is examined, never the bytes, so a file is sent with whatever type its
            // extension suggests.
            String type = fileName == null ? null : URLConnection.guessContentTypeFromName(fileName);
            return type != null ? type : "application/octet-stream";
        }
    }
}
