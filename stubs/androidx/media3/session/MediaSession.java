// Stand-in for androidx.media3 (the registries here do not serve it): the session that a MediaSessionService hands
// to the controllers that connect to it, on the player it was built with.
package androidx.media3.session;

import android.content.Context;

import androidx.media3.common.Player;

public final class MediaSession {
    final Player player;

    private MediaSession(Player player) {
        this.player = player;
    }

    /** The stand-in holds nothing but its player, which the player's owner releases. */
    public void release() {
    }

    /** A controller that asks for the session. */
    public static final class ControllerInfo {

        ControllerInfo() {
        }
    }

    public static final class Builder {
        private final Player player;

        public Builder(Context context, Player player) {
            this.player = player;
        }

        public MediaSession build() {
            return new MediaSession(player);
        }
    }
}
