// Stand-in for androidx.media3 (the registries here do not serve it): an item's metadata, under the names that
// BackgroundMediaPlugin calls and reads.
package androidx.media3.common;

import android.net.Uri;

public final class MediaMetadata {
    /** Title. */
    public final CharSequence h;
    /** Artist. */
    public final CharSequence i;
    /** Album title. */
    public final CharSequence j;
    /** Artwork URI. */
    public final Uri s;
    public final CharSequence displayTitle;

    private MediaMetadata(Builder builder) {
        h = builder.title;
        i = builder.artist;
        j = builder.albumTitle;
        s = builder.artworkUri;
        displayTitle = builder.displayTitle;
    }

    public static final class Builder {
        private CharSequence title;
        private CharSequence artist;
        private CharSequence albumTitle;
        private Uri artworkUri;
        private CharSequence displayTitle;

        /** Sets the artwork URI. */
        public Builder Q(Uri artworkUri) {
            this.artworkUri = artworkUri;
            return this;
        }

        /** Sets the album title. */
        public Builder N(CharSequence albumTitle) {
            this.albumTitle = albumTitle;
            return this;
        }

        /** Sets the title. */
        public Builder m0(CharSequence title) {
            this.title = title;
            return this;
        }

        /** Sets the display title. */
        public Builder W(CharSequence displayTitle) {
            this.displayTitle = displayTitle;
            return this;
        }

        /** Sets the artist. */
        public Builder O(CharSequence artist) {
            this.artist = artist;
            return this;
        }

        public MediaMetadata build() {
            return new MediaMetadata(this);
        }
    }
}
