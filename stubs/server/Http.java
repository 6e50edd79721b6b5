// Stands in for the apps' server, which can't be had: reads the requests the apps send
// (query strings, url-encoded forms, their multipart upload) and writes the answers.
package server;

import com.google.gson.GsonBuilder;
import com.sun.net.httpserver.HttpExchange;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.math.BigDecimal;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

final class Http {

    private Http() {
    }

    /** An answer with an error status; the body is {"status":"Error","data":message}. */
    static final class ApiError extends RuntimeException {
        final int status;
        final boolean invalidAuthentication;

        ApiError(int status, String message) {
            this(status, message, false);
        }

        private ApiError(int status, String message, boolean invalidAuthentication) {
            super(message);
            this.status = status;
            this.invalidAuthentication = invalidAuthentication;
        }

        /** The apps read a 401 whose body has "message" and no "data" as INVALID_AUTHENTICATION. */
        static ApiError invalidAuthentication() {
            return new ApiError(401, "Invalid application authentication", true);
        }

        Map<String, Object> body() {
            Map<String, Object> body = new LinkedHashMap<>();
            body.put("status", "Error");
            body.put(invalidAuthentication ? "message" : "data", getMessage());
            return body;
        }
    }

    static final class Response {
        final int status;
        final String contentType;
        final byte[] body;

        Response(int status, String contentType, byte[] body) {
            this.status = status;
            this.contentType = contentType;
            this.body = body;
        }

        static Response json(int status, Object json) {
            String text = new GsonBuilder().disableHtmlEscaping().create().toJson(json);
            return new Response(status, "application/json; charset=utf-8", text.getBytes(StandardCharsets.UTF_8));
        }
    }

    /** One part of a multipart body. */
    static final class Part {
        String name, filename;
        byte[] data;
    }

    static final class Request {
        final String method;
        final String[] segments;
        final Map<String, String> query;
        final Map<String, String> form;
        final Map<String, Part> files = new LinkedHashMap<>();
        /** The values the * of the last matched pattern stood for. */
        final List<String> args = new ArrayList<>();

        Request(String method, String path, Map<String, String> query, Map<String, String> form) {
            this.method = method;
            String trimmed = path.replaceAll("^/+|/+$", "");
            this.segments = trimmed.isEmpty() ? new String[0] : trimmed.split("/+");
            this.query = query;
            this.form = form;
        }

        /** Matches method and a path pattern such as "v1/posts/*"; a * matches any one segment and lands in args. */
        boolean is(String method, String pattern) {
            if (!this.method.equals(method)) return false;
            String[] parts = pattern.split("/");
            if (parts.length != segments.length) return false;
            List<String> found = new ArrayList<>();
            for (int i = 0; i < parts.length; i++) {
                if (parts[i].equals("*")) found.add(segments[i]);
                else if (!parts[i].equals(segments[i])) return false;
            }
            args.clear();
            args.addAll(found);
            return true;
        }

        String arg(int i) {
            return args.get(i);
        }

        /** A value from the query string, else from the form body; null when absent. */
        String param(String name) {
            String value = query.get(name);
            return value != null ? value : form.get(name);
        }

        String require(String name) {
            String value = param(name);
            if (value == null || value.trim().isEmpty()) throw new ApiError(400, "Missing " + name + ".");
            return value.trim();
        }

        /** The form's list name[0], name[1]… in index order, empty values left out. */
        List<String> list(String name) {
            TreeMap<Integer, String> items = new TreeMap<>();
            String prefix = name + "[";
            for (Map.Entry<String, String> e : form.entrySet()) {
                String key = e.getKey();
                if (key.startsWith(prefix) && key.endsWith("]") && key.length() > prefix.length() + 1) {
                    try {
                        int index = Integer.parseInt(key.substring(prefix.length(), key.length() - 1));
                        if (!e.getValue().isEmpty()) items.put(index, e.getValue());
                    } catch (NumberFormatException ignored) {
                        // not a list item
                    }
                }
            }
            return new ArrayList<>(items.values());
        }

        /** The pageId to page before, as the apps send it back (e.g. "1700000000" or "3.0"); null for the newest page. */
        Long pageId() {
            String value = param("pageId");
            if (value == null || value.isEmpty() || value.equals("null")) return null;
            try {
                return new BigDecimal(value).longValue();
            } catch (NumberFormatException e) {
                throw new ApiError(400, "Invalid pageId.");
            }
        }
    }

    static Request read(HttpExchange exchange) throws IOException {
        String method = exchange.getRequestMethod().toUpperCase();
        Map<String, String> query = parseUrlEncoded(exchange.getRequestURI().getRawQuery());
        Map<String, String> form = new LinkedHashMap<>();
        byte[] body = readAll(exchange.getRequestBody());
        String contentType = exchange.getRequestHeaders().getFirst("Content-Type");
        Request request;
        if (contentType != null && contentType.startsWith("multipart/form-data")) {
            request = new Request(method, exchange.getRequestURI().getPath(), query, form);
            // the apps send an unquoted boundary made of '=' characters: take all after "boundary="
            String boundary = contentType.substring(contentType.indexOf("boundary=") + "boundary=".length());
            for (Part part : parseMultipart(body, boundary)) {
                if (part.filename != null) request.files.put(part.name, part);
                else form.put(part.name, new String(part.data, StandardCharsets.UTF_8).trim());
            }
        } else {
            form.putAll(parseUrlEncoded(new String(body, StandardCharsets.UTF_8)));
            request = new Request(method, exchange.getRequestURI().getPath(), query, form);
        }
        return request;
    }

    /** Splits a=b&c=d; keys may hold unencoded brackets such as card[name] or gIds[0]. */
    static Map<String, String> parseUrlEncoded(String text) {
        Map<String, String> values = new LinkedHashMap<>();
        if (text == null || text.isEmpty()) return values;
        for (String pair : text.split("&")) {
            if (pair.isEmpty()) continue;
            int eq = pair.indexOf('=');
            String key = eq < 0 ? pair : pair.substring(0, eq);
            String value = eq < 0 ? "" : pair.substring(eq + 1);
            values.put(decode(key), decode(value));
        }
        return values;
    }

    static String decode(String text) {
        try {
            return URLDecoder.decode(text, "UTF-8");
        } catch (UnsupportedEncodingException | IllegalArgumentException e) {
            return text;
        }
    }

    /**
     * Parts between "--boundary" lines; a part holding several Content-Disposition headers, one
     * after the other, gives a field for each.
     */
    static List<Part> parseMultipart(byte[] body, String boundary) {
        List<Part> parts = new ArrayList<>();
        byte[] delimiter = ("--" + boundary).getBytes(StandardCharsets.ISO_8859_1);
        int start = indexOf(body, delimiter, 0);
        while (start >= 0) {
            int contentStart = start + delimiter.length;
            if (contentStart + 1 < body.length && body[contentStart] == '-' && body[contentStart + 1] == '-') break;
            contentStart = skipLineEnd(body, contentStart);
            int next = indexOf(body, delimiter, contentStart);
            int contentEnd = next < 0 ? body.length : next;
            if (contentEnd >= 2 && body[contentEnd - 2] == '\r' && body[contentEnd - 1] == '\n') contentEnd -= 2;
            readParts(body, contentStart, contentEnd, parts);
            start = next;
        }
        return parts;
    }

    private static void readParts(byte[] body, int from, int to, List<Part> parts) {
        byte[] headerEnd = "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1);
        int position = from;
        while (position < to) {
            int end = indexOf(body, headerEnd, position);
            if (end < 0 || end > to) return;
            String headers = new String(body, position, end - position, StandardCharsets.UTF_8);
            Part part = new Part();
            part.name = headerValue(headers, "name");
            part.filename = headerValue(headers, "filename");
            int dataStart = end + headerEnd.length;
            int dataEnd = to;
            if (part.filename == null) {
                // a text field ends at its line end; another field's header may follow it
                int nextHeader = indexOf(body, "Content-Disposition:".getBytes(StandardCharsets.ISO_8859_1), dataStart);
                if (nextHeader >= 0 && nextHeader < to) dataEnd = nextHeader;
            }
            part.data = Arrays.copyOfRange(body, dataStart, dataEnd);
            if (part.name != null) parts.add(part);
            position = dataEnd;
        }
    }

    private static String headerValue(String headers, String key) {
        String marker = key + "=\"";
        int at = headers.indexOf("; " + marker);
        if (at < 0) return null;
        int from = at + 2 + marker.length();
        int to = headers.indexOf('"', from);
        return to < 0 ? null : headers.substring(from, to);
    }

    private static int skipLineEnd(byte[] body, int at) {
        if (at < body.length && body[at] == '\r') at++;
        if (at < body.length && body[at] == '\n') at++;
        return at;
    }

    static int indexOf(byte[] data, byte[] pattern, int from) {
        outer:
        for (int i = Math.max(from, 0); i <= data.length - pattern.length; i++) {
            for (int j = 0; j < pattern.length; j++) {
                if (data[i + j] != pattern[j]) continue outer;
            }
            return i;
        }
        return -1;
    }

    static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        int n;
        while ((n = in.read(buffer)) > 0) out.write(buffer, 0, n);
        return out.toByteArray();
    }

    static void write(HttpExchange exchange, Response response) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", response.contentType);
        exchange.sendResponseHeaders(response.status, response.body.length == 0 ? -1 : response.body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(response.body);
        }
    }
}
