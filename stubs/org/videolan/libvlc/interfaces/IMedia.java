// Stand-in for LibVLC's IMedia: a media's tracks and playback stats.
package org.videolan.libvlc.interfaces;

public interface IMedia {
    int getTrackCount();

    Track getTrack(int index);

    Stats getStats();

    void release();

    class Track {
        public static class Type {
            public static final int Audio = 0;
            public static final int Video = 1;
            public static final int Text = 2;
        }

        public final int type;
        public final int id;
        public final String codec;
        public final String language;

        public Track(int type, int id, String codec, String language) {
            this.type = type;
            this.id = id;
            this.codec = codec;
            this.language = language;
        }
    }

    class VideoTrack extends Track {
        public final int width;
        public final int height;

        public VideoTrack(int id, String codec, int width, int height) {
            super(Type.Video, id, codec, null);
            this.width = width;
            this.height = height;
        }
    }

    /**
     * Only playedAbuffers is kept; LibVLC's IMedia.Stats also carries byte, bitrate, decoded-frame
     * and lost-buffer counts.
     */
    class Stats {
        public final int playedAbuffers;

        public Stats(int playedAbuffers) {
            this.playedAbuffers = playedAbuffers;
        }
    }
}
