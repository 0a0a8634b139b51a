/*
 * Packs a deferred action with two object slots and a position; invoke casts the slots by kind,
 * calls one of four activity helpers and returns kotlin.Unit.
 */
package com.fenraro.player;

import androidx.media3.exoplayer.ExoPlayer;

import kotlin.jvm.functions.Function0;

import java.util.List;

import androidx.media3.common.Tracks;

public final class DispatchSupplier implements Function0 {
    public final int kind;
    public final Object first;
    public final Object second;
    public final int position;

    /**
     * Slot meanings depend on kind: 0 takes a MainActivity and a List, 1 a MultiviewActivity and a
     * Channel, 2 an ExoPlayer and a Tracks.Group, and any other kind a Profile and a
     * SettingsActivity.
     */
    public DispatchSupplier(int position, int kind, Object first, Object second) {
        this.kind = kind;
        this.first = first;
        this.second = second;
        this.position = position;
    }

    @Override
    public final Object invoke() {
        switch (this.kind) {
            case 0:
                MainActivity.playFromOptions((MainActivity) this.first, (List) this.second, this.position); return kotlin.Unit.INSTANCE;
            case 1:
                MultiviewActivity.assignChannel((MultiviewActivity) this.first, (Channel) this.second, this.position); return kotlin.Unit.INSTANCE;
            case 2:
                PlayerActivity.selectTrack((ExoPlayer) this.first, (Tracks.Group) this.second, this.position); return kotlin.Unit.INSTANCE;
            default:
                SettingsActivity.selectProfile((Profile) this.first, this.position, (SettingsActivity) this.second); return kotlin.Unit.INSTANCE;
        }
    }

    /**
     * Builds the profile case with kind 3, which invoke handles in its default branch; here the
     * activity sits in the second slot, not the first.
     */
    public DispatchSupplier(Profile profile, int position, SettingsActivity settingsActivity) {
        this.kind = 3;
        this.first = profile;
        this.position = position;
        this.second = settingsActivity;
    }
}
