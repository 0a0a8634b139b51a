/*
 * No-argument callback that defers one of ten two-value calls until invoked. Kind 0 returns its
 * helper's result, and every other kind runs its action and returns Unit.
 */
package com.fenraro.player;

import kotlin.jvm.functions.Function1;

import kotlin.jvm.functions.Function0;

import android.app.Activity;
import android.widget.EditText;

import androidx.media3.exoplayer.ExoPlayer;

import java.util.ArrayList;

/**
 * Function0 over two captured values whose types change with kind. The constructor takes kind between
 * them, so argument order matters.
 */
public final class MultiSupplier implements Function0 {
    public final int kind;
    public final Object first;
    public final Object second;

    public MultiSupplier(Object first, int kind, Object second) {
        this.kind = kind;
        this.first = first;
        this.second = second;
    }

    @Override
    public Object invoke() {
        switch (kind) {
            // Kind 0 checks a multiview cell against a player.
            case 0: return MultiviewActivity.isPlayerOf((MultiviewActivity.Cell) first, (ExoPlayer) second);
            // Kinds 1 and 2 pass a callback along: kind 1 takes a Channel and a Function0, and
            // kind 2 takes a Function1 and an EditText.
            case 1: Dialogs.toggleFavorite((Channel) first, (Function0) second); return kotlin.Unit.INSTANCE;
            case 2: Dialogs.submitText((Function1) first, (EditText) second); return kotlin.Unit.INSTANCE;
            case 3: PlayerActivity.pickMinuteFor((PlayerActivity) first, (Prog) second); return kotlin.Unit.INSTANCE;
            // Kind 4 takes a boxed Long first and the activity second, the reverse of kind 3's
            // order.
            case 4: PlayerActivity.sleepAfterProgramAction((Long) first, (PlayerActivity) second); return kotlin.Unit.INSTANCE;
            case 5: Reminders.onReminderAction((Activity) first, (String) second); return kotlin.Unit.INSTANCE;
            // Kind 6 expects a raw ArrayList first, and its element type is not checked here.
            case 6: SettingsActivity.buildGroupToggles((ArrayList) first, (SettingsActivity) second); return kotlin.Unit.INSTANCE;
            case 7: SetupActivity.confirmLinkReceived((SetupActivity) first, (LinkResult) second); return kotlin.Unit.INSTANCE;
            case 8: SetupActivity.openUrl((SetupActivity) first, (String) second); return kotlin.Unit.INSTANCE;
        }
        // Any kind above 8 or below 0 runs the episode click on the detail screen.
        VodDetailActivity.onEpisodeClick((VodDetailActivity) first, (Episode) second); return kotlin.Unit.INSTANCE;
    }
}
