// Stand-in for androidx.media3 (the registries here do not serve it): one item of a player's queue, built under the
// names that BackgroundMediaPlugin calls.
package androidx.media3.common;

public final class MediaItem {
    public final String mediaId;
    /** What the player opens; null when none was set. */
    public final String uri;
    public final MediaMetadata mediaMetadata;

    private MediaItem(Builder builder) {
        mediaId = builder.mediaId;
        uri = builder.uri;
        mediaMetadata = builder.mediaMetadata;
    }

    public static final class Builder {
        private String mediaId = "";
        private String uri;
        private MediaMetadata mediaMetadata = new MediaMetadata.Builder().build();

        public Builder setMediaId(String mediaId) {
            this.mediaId = mediaId;
            return this;
        }

        public Builder setUri(String uri) {
            this.uri = uri;
            return this;
        }

        public Builder setMediaMetadata(MediaMetadata mediaMetadata) {
            this.mediaMetadata = mediaMetadata;
            return this;
        }

        public MediaItem build() {
            return new MediaItem(this);
        }
    }
}
