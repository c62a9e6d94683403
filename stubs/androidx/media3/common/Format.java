// Stand-in for media3's Format: what is known of one track.
package androidx.media3.common;

public final class Format {
    public static final int NO_VALUE = -1;
    public final String id;
    public final String label;
    public final String language;
    public final String sampleMimeType;
    public final String codecs;
    public final int width;
    public final int height;
    public final int bitrate;
    /** Neither is known from a playlist. */
    public final int channelCount = NO_VALUE;
    /**
     * Fixed to null here, as channelCount is fixed to NO_VALUE; media3's Format takes both from
     * its Builder.
     */
    public final ColorInfo colorInfo = null;

    private Format(Builder b) {
        id = b.id;
        label = b.label;
        // Stored exactly as given here; media3's Format normalizes the language code when it is
        // built.
        language = b.language;
        sampleMimeType = b.sampleMimeType;
        codecs = b.codecs;
        width = b.width;
        height = b.height;
        bitrate = b.bitrate;
    }

    public static final class Builder {
        private String id;
        private String label;
        private String language;
        private String sampleMimeType;
        private String codecs;
        private int width = NO_VALUE;
        private int height = NO_VALUE;
        private int bitrate = NO_VALUE;

        public Builder setId(String id) {
            this.id = id;
            return this;
        }

        public Builder setLabel(String label) {
            this.label = label;
            return this;
        }

        public Builder setLanguage(String language) {
            this.language = language;
            return this;
        }

        public Builder setSampleMimeType(String sampleMimeType) {
            this.sampleMimeType = sampleMimeType;
            return this;
        }

        public Builder setCodecs(String codecs) {
            this.codecs = codecs;
            return this;
        }

        public Builder setWidth(int width) {
            this.width = width;
            return this;
        }

        public Builder setHeight(int height) {
            this.height = height;
            return this;
        }

        public Builder setPeakBitrate(int bitrate) {
            this.bitrate = bitrate;
            return this;
        }

        public Format build() {
            return new Format(this);
        }
    }
}
