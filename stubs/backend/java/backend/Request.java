// Stand-in for the app's backend server (app_ctrl/<path>): one parsed request (form-urlencoded or multipart body).
package backend;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.LinkedHashMap;
import java.util.Locale;
import java.util.Map;

/** The fields of a POST: text params, and file parts of a multipart body. */
final class Request {

    /** One file part of a multipart body. */
    static final class FilePart {
        final String fileName;
        final String contentType;
        final byte[] data;

        FilePart(String fileName, String contentType, byte[] data) {
            this.fileName = fileName;
            this.contentType = contentType;
            this.data = data;
        }
    }

    final String path;
    final Map<String, String> params = new LinkedHashMap<>();
    final Map<String, FilePart> files = new LinkedHashMap<>();
    /** host[:port] the client used, for URLs pointing back at this server. */
    final String host;

    Request(String path, String host) {
        this.path = path;
        this.host = host;
    }

    /** The param's value, or null when it was not sent. */
    String get(String name) {
        return params.get(name);
    }

    /** The param's value trimmed, "" when it was not sent. */
    String text(String name) {
        String v = params.get(name);
        return v == null ? "" : v.trim();
    }

    static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        int n;
        while ((n = in.read(buf)) > 0) {
            out.write(buf, 0, n);
        }
        return out.toByteArray();
    }

    /** Adds the fields of a query string or an application/x-www-form-urlencoded body (UTF-8). */
    void parseForm(String form) {
        if (form == null || form.isEmpty()) {
            return;
        }
        for (String pair : form.split("&")) {
            if (pair.isEmpty()) {
                continue;
            }
            int eq = pair.indexOf('=');
            String k = eq < 0 ? pair : pair.substring(0, eq);
            String v = eq < 0 ? "" : pair.substring(eq + 1);
            params.put(URLDecoder.decode(k, StandardCharsets.UTF_8), URLDecoder.decode(v, StandardCharsets.UTF_8));
        }
    }

    /** Adds the parts of a multipart/form-data body: text parts to params, parts with a filename to files. */
    void parseMultipart(byte[] body, String contentType) {
        String boundary = headerParam(contentType, "boundary");
        if (boundary == null || boundary.isEmpty()) {
            return;
        }
        byte[] delimiter = ("--" + boundary).getBytes(StandardCharsets.ISO_8859_1);
        int pos = indexOf(body, delimiter, 0);
        while (pos >= 0) {
            int start = pos + delimiter.length;
            // "--" right after a delimiter closes the body.
            if (start + 1 < body.length && body[start] == '-' && body[start + 1] == '-') {
                break;
            }
            start = skipLineEnd(body, start);
            int next = indexOf(body, delimiter, start);
            if (next < 0) {
                break;
            }
            int end = next;
            // The line break before the delimiter belongs to the delimiter.
            if (end >= 2 && body[end - 2] == '\r' && body[end - 1] == '\n') {
                end -= 2;
            } else if (end >= 1 && body[end - 1] == '\n') {
                end -= 1;
            }
            readPart(body, start, Math.max(start, end));
            pos = next;
        }
    }

    private void readPart(byte[] body, int start, int end) {
        byte[] crlf2 = "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1);
        int headerEnd = indexOf(body, crlf2, start);
        int dataStart;
        if (headerEnd >= 0 && headerEnd <= end) {
            dataStart = headerEnd + 4;
        } else {
            byte[] lf2 = "\n\n".getBytes(StandardCharsets.ISO_8859_1);
            headerEnd = indexOf(body, lf2, start);
            if (headerEnd < 0 || headerEnd > end) {
                return;
            }
            dataStart = headerEnd + 2;
        }
        String headers = new String(body, start, headerEnd - start, StandardCharsets.UTF_8);
        String disposition = null;
        String partType = null;
        for (String line : headers.split("\r?\n")) {
            int colon = line.indexOf(':');
            if (colon < 0) {
                continue;
            }
            String name = line.substring(0, colon).trim().toLowerCase(Locale.ROOT);
            String value = line.substring(colon + 1).trim();
            if (name.equals("content-disposition")) {
                disposition = value;
            } else if (name.equals("content-type")) {
                partType = value;
            }
        }
        if (disposition == null) {
            return;
        }
        String fieldName = headerParam(disposition, "name");
        if (fieldName == null) {
            return;
        }
        byte[] data = new byte[Math.max(0, end - dataStart)];
        System.arraycopy(body, dataStart, data, 0, data.length);
        String fileName = headerParam(disposition, "filename");
        if (fileName != null) {
            files.put(fieldName, new FilePart(fileName, partType, data));
        } else {
            params.put(fieldName, new String(data, StandardCharsets.UTF_8));
        }
    }

    /** The value of a `name=value` parameter of a header such as Content-Type or Content-Disposition. */
    static String headerParam(String header, String name) {
        if (header == null) {
            return null;
        }
        for (String piece : header.split(";")) {
            String p = piece.trim();
            int eq = p.indexOf('=');
            if (eq > 0 && p.substring(0, eq).trim().equalsIgnoreCase(name)) {
                String v = p.substring(eq + 1).trim();
                if (v.length() >= 2 && v.startsWith("\"") && v.endsWith("\"")) {
                    v = v.substring(1, v.length() - 1);
                }
                return v;
            }
        }
        return null;
    }

    private static int skipLineEnd(byte[] b, int i) {
        if (i < b.length && b[i] == '\r') {
            i++;
        }
        if (i < b.length && b[i] == '\n') {
            i++;
        }
        return i;
    }

    private static int indexOf(byte[] hay, byte[] needle, int from) {
        outer:
        for (int i = Math.max(0, from); i <= hay.length - needle.length; i++) {
            for (int j = 0; j < needle.length; j++) {
                if (hay[i + j] != needle[j]) {
                    continue outer;
                }
            }
            return i;
        }
        return -1;
    }
}
