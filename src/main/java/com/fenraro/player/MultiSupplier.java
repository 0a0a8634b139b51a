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
            case 0: return MultiviewActivity.isPlayerOf((MultiviewActivity.Cell) first, (ExoPlayer) second);
            case 1: return Dialogs.toggleFavorite((Channel) first, (Function0) second);
            case 2: return Dialogs.submitText((Function1) first, (EditText) second);
            case 3: return PlayerActivity.pickMinuteFor((PlayerActivity) first, (Prog) second);
            // Here first must be a boxed Long; an Integer throws ClassCastException.
            case 4: return PlayerActivity.sleepAfterProgramAction((Long) first, (PlayerActivity) second);
            case 5: return Reminders.onReminderAction((Activity) first, (String) second);
            case 6: return SettingsActivity.buildGroupToggles((ArrayList) first, (SettingsActivity) second);
            case 7: return SetupActivity.confirmLinkReceived((SetupActivity) first, (LinkResult) second);
            case 8: return SetupActivity.openUrl((SetupActivity) first, (String) second);
        }
        return VodDetailActivity.onEpisodeClick((VodDetailActivity) first, (Episode) second);
    }
}
