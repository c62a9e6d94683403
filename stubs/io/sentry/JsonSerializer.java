// Stand-in for Sentry's JsonSerializer: envelopes in Sentry's envelope format (a header line, then
// per item a header line and its payload) and plain values as JSON, with org.json.
package io.sentry;

import io.sentry.protocol.E_2;
import io.sentry.protocol.t_2;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.Writer;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Handles envelopes and a few listed value types through org.json only, whereas Sentry's
 * serializer writes any JsonSerializable object through its own JSON writer.
 */
public final class JsonSerializer {
    /** Reads an envelope; null when the stream holds none. */
    public c1_2 d(InputStream stream) throws IOException {
        ByteArrayOutputStream all = new ByteArrayOutputStream();
        stream.transferTo(all);
        byte[] bytes = all.toByteArray();
        int[] at = {0};
        try {
            String header = line(bytes, at);
            if (header == null) return null;
            List<SentryEnvelopeItem> items = new ArrayList<>();
            for (String itemLine; (itemLine = line(bytes, at)) != null; ) {
                if (itemLine.isEmpty()) continue;
                JSONObject itemHeader = new JSONObject(itemLine);
                byte[] data;
                if (itemHeader.has("length")) {
                    int length = itemHeader.getInt("length");
                    if (length < 0 || at[0] + length > bytes.length) throw new IOException("Item payload is truncated");
                    data = Arrays.copyOfRange(bytes, at[0], at[0] + length);
                    at[0] += length;
                    if (at[0] < bytes.length && bytes[at[0]] == '\n') at[0]++;
                } else {
                    String payload = line(bytes, at);
                    data = (payload == null ? "" : payload).getBytes(StandardCharsets.UTF_8);
                }
                items.add(new SentryEnvelopeItem(new SentryEnvelopeItemHeader(itemHeader), data));
            }
            return new c1_2(new SentryEnvelopeHeader(new JSONObject(header)), items);
        } catch (JSONException e) {
            throw new IOException(e);
        }
    }

    /** Writes an envelope, each item header carrying its payload length. */
    public void a(SentryEnvelope envelope, OutputStream stream) throws IOException {
        try {
            stream.write((envelope.a.json + "\n").getBytes(StandardCharsets.UTF_8));
            for (SentryEnvelopeItem item : envelope.b) {
                JSONObject header = new JSONObject(item.a.json.toString()).put("length", item.data.length);
                stream.write((header + "\n").getBytes(StandardCharsets.UTF_8));
                stream.write(item.data);
                stream.write('\n');
            }
            stream.flush();
        } catch (JSONException e) {
            throw new IOException(e);
        }
    }

    /** Writes a value as JSON. */
    public void b(Object value, Writer writer) throws IOException {
        Object json = json(value);
        writer.write(json instanceof String ? JSONObject.quote((String) json) : String.valueOf(json));
        writer.flush();
    }

    private static Object json(Object value) {
        if (value instanceof t_2) return value.toString();
        if (value instanceof R1_2) return json(((R1_2) value).asMap());
        if (value instanceof E_2) {
            Map<String, Object> user = new HashMap<>();
            user.put("id", ((E_2) value).c);
            return new JSONObject(user);
        }
        if (value instanceof Map) {
            JSONObject object = new JSONObject();
            for (Map.Entry<?, ?> entry : ((Map<?, ?>) value).entrySet()) {
                try {
                    object.put(String.valueOf(entry.getKey()), json(entry.getValue()));
                } catch (JSONException e) {
                    throw new IllegalArgumentException(e);
                }
            }
            return object;
        }
        return JSONObject.wrap(value);
    }

    static Map<String, Object> map(JSONObject object) {
        Map<String, Object> map = new HashMap<>();
        for (Iterator<String> keys = object.keys(); keys.hasNext(); ) {
            String key = keys.next();
            map.put(key, plain(object.opt(key)));
        }
        return map;
    }

    private static Object plain(Object value) {
        if (value instanceof JSONObject) return map((JSONObject) value);
        if (value instanceof JSONArray) {
            List<Object> list = new ArrayList<>();
            for (int i = 0; i < ((JSONArray) value).length(); i++) list.add(plain(((JSONArray) value).opt(i)));
            return list;
        }
        return value == JSONObject.NULL ? null : value;
    }

    private static String line(byte[] bytes, int[] at) {
        if (at[0] >= bytes.length) return null;
        int end = at[0];
        while (end < bytes.length && bytes[end] != '\n') end++;
        String line = new String(bytes, at[0], end - at[0], StandardCharsets.UTF_8);
        at[0] = end + 1;
        return line;
    }
}
