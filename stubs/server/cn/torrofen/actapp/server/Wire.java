package cn.torrofen.actapp.server;

import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/** What goes over the wire: JSON out, form and multipart fields in, and the flat userInfos object. */
final class Wire {
    private Wire() {}

    /** A JSON object from key, value pairs, in order. */
    static Map<String, Object> obj(Object... kv) {
        Map<String, Object> m = new LinkedHashMap<>();
        for (int i = 0; i < kv.length; i += 2) m.put((String) kv[i], kv[i + 1]);
        return m;
    }

    /** Maps, lists, strings and numbers as JSON text. */
    static String json(Object v) {
        StringBuilder sb = new StringBuilder();
        write(sb, v);
        return sb.toString();
    }

    private static void write(StringBuilder sb, Object v) {
        if (v instanceof Map) {
            sb.append('{');
            boolean first = true;
            for (Map.Entry<?, ?> e : ((Map<?, ?>) v).entrySet()) {
                if (!first) sb.append(',');
                first = false;
                quote(sb, String.valueOf(e.getKey()));
                sb.append(':');
                write(sb, e.getValue());
            }
            sb.append('}');
        } else if (v instanceof List) {
            sb.append('[');
            for (int i = 0; i < ((List<?>) v).size(); i++) {
                if (i > 0) sb.append(',');
                write(sb, ((List<?>) v).get(i));
            }
            sb.append(']');
        } else if (v instanceof Number || v instanceof Boolean) {
            sb.append(v);
        } else {
            quote(sb, v == null ? "" : v.toString());
        }
    }

    private static void quote(StringBuilder sb, String s) {
        sb.append('"');
        for (char c : s.toCharArray()) {
            int k = "\"\\\n\r\t".indexOf(c);
            if (k >= 0) sb.append('\\').append("\"\\nrt".charAt(k));
            else if (c < 0x20) sb.append(String.format("\\u%04x", (int) c));
            else sb.append(c);
        }
        sb.append('"');
    }

    private static final Pattern PAIR = Pattern.compile("\\s*\"((?:[^\"\\\\]|\\\\.)*)\"\\s*:\\s*"
            + "(\"(?:[^\"\\\\]|\\\\.)*\"|-?\\d[\\d.eE+-]*|true|false|null)\\s*([,}])");

    /** Reads a flat JSON object of strings, numbers, booleans and nulls; values come back as text
     *  (null as ""). Throws IllegalArgumentException on anything else. */
    static Map<String, String> parseFlat(String s) {
        Map<String, String> out = new LinkedHashMap<>();
        s = s.trim();
        if (!s.startsWith("{")) throw new IllegalArgumentException("not an object");
        if (s.substring(1).trim().equals("}")) return out;
        Matcher m = PAIR.matcher(s);
        for (int pos = 1; ; pos = m.end()) {
            if (!m.region(pos, s.length()).lookingAt()) throw new IllegalArgumentException("bad pair at " + pos);
            String v = m.group(2);
            out.put(unescape(m.group(1)), v.startsWith("\"") ? unescape(v.substring(1, v.length() - 1)) : v.equals("null") ? "" : v);
            if (m.group(3).equals("}")) {
                if (m.end() != s.length()) throw new IllegalArgumentException("text after the object");
                return out;
            }
        }
    }

    private static String unescape(String s) {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < s.length(); i++) {
            char c = s.charAt(i);
            if (c != '\\') { sb.append(c); continue; }
            c = s.charAt(++i);
            if (c == 'u') { sb.append((char) Integer.parseInt(s.substring(i + 1, i + 5), 16)); i += 4; continue; }
            int k = "bfnrt".indexOf(c);
            sb.append(k >= 0 ? "\b\f\n\r\t".charAt(k) : c); // \" \\ \/ stand for themselves
        }
        return sb.toString();
    }

    /** application/x-www-form-urlencoded fields (UTF-8) into map. */
    static void parseForm(String body, Map<String, String> into) {
        if (body == null || body.isEmpty()) return;
        for (String pair : body.split("&")) {
            if (pair.isEmpty()) continue;
            int eq = pair.indexOf('=');
            String k = eq < 0 ? pair : pair.substring(0, eq);
            String v = eq < 0 ? "" : pair.substring(eq + 1);
            into.put(URLDecoder.decode(k, StandardCharsets.UTF_8), URLDecoder.decode(v, StandardCharsets.UTF_8));
        }
    }

    /** multipart/form-data: text parts into fields, file parts (those with a filename) into files. */
    static void parseMultipart(byte[] body, String contentType, Map<String, String> fields, Map<String, byte[]> files) {
        Matcher b = Pattern.compile("(?i)boundary=\"?([^\";]+)").matcher(contentType);
        if (!b.find()) throw new IllegalArgumentException("no boundary");
        String delim = "--" + b.group(1), s = new String(body, StandardCharsets.ISO_8859_1); // one char per byte
        for (int pos = s.indexOf(delim); pos >= 0 && !s.startsWith("--", pos + delim.length()); ) {
            int head = s.indexOf("\r\n\r\n", pos), next = s.indexOf("\r\n" + delim, pos + delim.length());
            if (head < 0 || next < 0 || head > next) break;
            String h = s.substring(pos + delim.length(), head);
            byte[] data = s.substring(head + 4, next).getBytes(StandardCharsets.ISO_8859_1);
            String name = attr(h, "name"), filename = attr(h, "filename");
            if (name != null && filename != null) files.put(name, data);
            else if (name != null) fields.put(name, new String(data, StandardCharsets.UTF_8));
            pos = next + 2;
        }
    }

    private static String attr(String head, String name) {
        Matcher m = Pattern.compile("(?i)[; ]" + name + "=\"([^\"]*)\"").matcher(head);
        return m.find() ? m.group(1) : null;
    }
}
