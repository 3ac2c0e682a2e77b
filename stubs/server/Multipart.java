// Stands in for the station's backend (no server can be had here): reads the multipart/form-data
// body of submitFeedBack.php into text fields and uploaded files.
package server;

import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

final class Multipart {
    private static final Pattern BOUNDARY = Pattern.compile("boundary=\"?([^\";]+)\"?");
    private static final Pattern NAME = Pattern.compile("[; ]name=\"([^\"]*)\"");
    private static final Pattern FILE_NAME = Pattern.compile("filename=\"([^\"]*)\"");

    /** Parts with a filename go to files, the others to fields (as UTF-8 text). */
    static void parse(String contentType, byte[] body, Map<String, String> fields, List<StationServer.Upload> files) {
        Matcher b = BOUNDARY.matcher(contentType);
        if (!b.find()) throw new IllegalArgumentException("multipart body without a boundary");
        byte[] delimiter = ("--" + b.group(1)).getBytes(StandardCharsets.ISO_8859_1);
        int pos = indexOf(body, delimiter, 0);
        if (pos < 0) throw new IllegalArgumentException("multipart boundary not found in the body");
        while (true) {
            int start = pos + delimiter.length;
            if (start + 1 < body.length && body[start] == '-' && body[start + 1] == '-') return; // closing delimiter
            start += 2; // CRLF after the delimiter
            int next = indexOf(body, delimiter, start);
            if (next < 0) throw new IllegalArgumentException("multipart body is not closed");
            int headerEnd = indexOf(body, "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1), start);
            if (headerEnd < 0 || headerEnd > next) throw new IllegalArgumentException("multipart part without headers");
            String headers = new String(body, start, headerEnd - start, StandardCharsets.UTF_8);
            byte[] data = Arrays.copyOfRange(body, headerEnd + 4, Math.max(headerEnd + 4, next - 2)); // CRLF before the delimiter
            String disposition = header(headers, "Content-Disposition");
            Matcher name = NAME.matcher(disposition == null ? "" : disposition);
            if (name.find()) {
                Matcher fileName = FILE_NAME.matcher(disposition);
                if (fileName.find()) {
                    files.add(new StationServer.Upload(name.group(1), fileName.group(1), header(headers, "Content-Type"), data));
                } else {
                    fields.put(name.group(1), new String(data, StandardCharsets.UTF_8));
                }
            }
            pos = next;
        }
    }

    private static String header(String headers, String name) {
        for (String line : headers.split("\r\n")) {
            int colon = line.indexOf(':');
            if (colon > 0 && line.substring(0, colon).trim().equalsIgnoreCase(name)) return line.substring(colon + 1).trim();
        }
        return null;
    }

    private static int indexOf(byte[] data, byte[] pattern, int from) {
        outer:
        for (int i = Math.max(from, 0); i <= data.length - pattern.length; i++) {
            for (int j = 0; j < pattern.length; j++) if (data[i + j] != pattern[j]) continue outer;
            return i;
        }
        return -1;
    }
}
