package com.fenraro.player;

/**
 * Exposes the VOD player activity as a PlayerHost. It declares no methods of its own.
 */
public final class PlayerHostHolder implements playback.PlayerHost {
    public final VodPlayerActivity activity;

    public PlayerHostHolder(VodPlayerActivity activity) {
        this.activity = activity;
    }
}
