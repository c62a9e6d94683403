// Stand-in for media3's TrackGroup: formats of one kind, the type read from their MIME type.
package androidx.media3.common;

public final class TrackGroup {
    public final String id;
    public final int length;
    public final int type;
    private final Format[] formats;

    public TrackGroup(String id, Format... formats) {
        this.id = id;
        this.formats = formats;
        this.length = formats.length;
        String mime = formats.length == 0 || formats[0].sampleMimeType == null ? "" : formats[0].sampleMimeType;
        this.type = mime.startsWith("video/") ? C.TRACK_TYPE_VIDEO
                : mime.startsWith("audio/") ? C.TRACK_TYPE_AUDIO
                : mime.startsWith("text/") || mime.startsWith("application/cea") ? C.TRACK_TYPE_TEXT
                : C.TRACK_TYPE_UNKNOWN;
    }

    public Format getFormat(int index) {
        return formats[index];
    }

    @Override
    public boolean equals(Object o) {
        // Unlike media3, which compares the id and every format, equality here checks id and track
        // type only.
        return o instanceof TrackGroup && ((TrackGroup) o).id.equals(id) && ((TrackGroup) o).type == type;
    }

    @Override
    public int hashCode() {
        return id.hashCode() * 31 + type;
    }
}
