/*
 * Holds only a private constant, 2, visible to no other class.
 */
package com.fenraro.player;

public final class PlaylistKt {
    private static final int BIN_VERSION = 2;
}
