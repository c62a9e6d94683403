// Shared by the media3 and LibVLC stand-ins: reads an HLS master playlist (#EXT-X-STREAM-INF and
// #EXT-X-MEDIA) into its variants and renditions. Nothing is decoded.
package playlist;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public final class HlsPlaylist {
    public static final class Variant {
        public int bandwidth = -1;
        public String codecs;
        public int width = -1;
        public int height = -1;
        public String audioGroup;
        public String subtitleGroup;
    }

    public static final class Rendition {
        /** AUDIO, VIDEO, SUBTITLES or CLOSED-CAPTIONS. */
        public String type;
        public String groupId;
        public String name;
        public String language;
        public boolean isDefault;
    }

    public final List<Variant> variants = new ArrayList<>();
    public final List<Rendition> renditions = new ArrayList<>();

    /** True when the body held at least one variant or rendition. */
    public boolean isMaster() {
        return !variants.isEmpty() || !renditions.isEmpty();
    }

    public List<Rendition> renditions(String type) {
        List<Rendition> out = new ArrayList<>();
        for (Rendition r : renditions) {
            if (type.equals(r.type)) {
                out.add(r);
            }
        }
        return out;
    }

    /** Reads the body; a body that is not a playlist gives an empty one. */
    public static HlsPlaylist parse(String body) {
        HlsPlaylist playlist = new HlsPlaylist();
        // A body without the #EXTM3U header gives an empty playlist here, while media3's
        // HlsPlaylistParser throws an UnrecognizedInputFormatException for it.
        if (body == null || !body.trim().startsWith("#EXTM3U")) {
            return playlist;
        }
        Variant pending = null;
        for (String raw : body.split("\r?\n")) {
            String line = raw.trim();
            if (line.startsWith("#EXT-X-STREAM-INF:")) {
                Map<String, String> a = attributes(line.substring(18));
                pending = new Variant();
                // A missing or unreadable BANDWIDTH gives -1 here, where media3's parser rejects
                // the playlist.
                pending.bandwidth = toInt(a.get("BANDWIDTH"));
                pending.codecs = a.get("CODECS");
                String resolution = a.get("RESOLUTION");
                if (resolution != null && resolution.contains("x")) {
                    pending.width = toInt(resolution.substring(0, resolution.indexOf('x')));
                    pending.height = toInt(resolution.substring(resolution.indexOf('x') + 1));
                }
                pending.audioGroup = a.get("AUDIO");
                pending.subtitleGroup = a.get("SUBTITLES");
            } else if (line.startsWith("#EXT-X-MEDIA:")) {
                Map<String, String> a = attributes(line.substring(13));
                Rendition r = new Rendition();
                r.type = a.get("TYPE");
                r.groupId = a.get("GROUP-ID");
                r.name = a.get("NAME");
                r.language = a.get("LANGUAGE");
                r.isDefault = "YES".equals(a.get("DEFAULT"));
                playlist.renditions.add(r);
            } else if (!line.isEmpty() && !line.startsWith("#") && pending != null) {
                playlist.variants.add(pending);
                pending = null;
            }
        }
        return playlist;
    }

    private static int toInt(String value) {
        try {
            return value == null ? -1 : Integer.parseInt(value.trim());
        } catch (NumberFormatException e) {
            return -1;
        }
    }

    /** KEY=VALUE pairs split on commas outside quotes; quotes are dropped. */
    private static Map<String, String> attributes(String list) {
        Map<String, String> out = new LinkedHashMap<>();
        StringBuilder key = new StringBuilder();
        StringBuilder value = new StringBuilder();
        boolean inValue = false;
        boolean quoted = false;
        for (int i = 0; i <= list.length(); i++) {
            char c = i < list.length() ? list.charAt(i) : ',';
            if (c == '"') {
                quoted = !quoted;
            } else if (c == ',' && !quoted) {
                if (key.length() > 0) {
                    out.put(key.toString().trim(), value.toString());
                }
                key.setLength(0);
                value.setLength(0);
                inValue = false;
            } else if (c == '=' && !inValue && !quoted) {
                inValue = true;
            } else if (inValue) {
                value.append(c);
            } else {
                key.append(c);
            }
        }
        return out;
    }
}
