package com.fenraro.player;

/**
 * Exposes the VOD player activity as a Player.Listener. It declares no methods of its own.
 */
public final class PlayerHostHolder implements androidx.media3.common.Player.Listener {
    public final VodPlayerActivity activity;

    public PlayerHostHolder(VodPlayerActivity activity) {
        this.activity = activity;
    }
}
