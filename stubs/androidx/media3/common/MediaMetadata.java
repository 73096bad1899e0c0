// Stand-in for androidx.media3 (the registries here do not serve it): an item's metadata, under the names that
// BackgroundMediaPlugin calls and reads.
package androidx.media3.common;

import android.net.Uri;

/**
 * Overrides no equals, so two instances compare by identity in this stub, unlike media3's
 * MediaMetadata, whose equals compares the fields.
 */
public final class MediaMetadata {
    public final CharSequence title;
    public final CharSequence artist;
    public final CharSequence albumTitle;
    public final Uri artworkUri;
    public final CharSequence displayTitle;

    private MediaMetadata(Builder builder) {
        title = builder.title;
        artist = builder.artist;
        albumTitle = builder.albumTitle;
        artworkUri = builder.artworkUri;
        displayTitle = builder.displayTitle;
    }

    public static final class Builder {
        private CharSequence title;
        private CharSequence artist;
        private CharSequence albumTitle;
        private Uri artworkUri;
        private CharSequence displayTitle;

        public Builder setArtworkUri(Uri artworkUri) {
            this.artworkUri = artworkUri;
            return this;
        }

        public Builder setAlbumTitle(CharSequence albumTitle) {
            this.albumTitle = albumTitle;
            return this;
        }

        public Builder setTitle(CharSequence title) {
            this.title = title;
            return this;
        }

        public Builder setDisplayTitle(CharSequence displayTitle) {
            this.displayTitle = displayTitle;
            return this;
        }

        public Builder setArtist(CharSequence artist) {
            this.artist = artist;
            return this;
        }

        public MediaMetadata build() {
            return new MediaMetadata(this);
        }
    }
}
