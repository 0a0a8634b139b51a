/*
 * Single-argument Kotlin function that carries only a kind code and no captured state, so the
 * argument alone feeds the call. Kinds 0 to 4, 17, 18 and the fallback return the helper's result.
 * Kinds 5 to 16 call a settings setter with the argument and return Unit.
 */
package com.fenraro.player;

import kotlin.jvm.functions.Function1;

import java.io.InputStream;
import java.util.List;

import org.json.JSONObject;

public final class FunctionDispatcher implements Function1 {
    public final int kind;

    /**
     * Any value outside 0 to 18 reaches the pipe-escaping helper.
     */
    public FunctionDispatcher(int kind) {
        this.kind = kind;
    }

    @Override
    public Object invoke(Object p0) {
        switch (kind) {
            // Kinds 0 and 1 both take an Episode and return the key their helper computes.
            case 0: return Vod.episodeSeasonKey((Episode) p0);
            case 1: return Vod.episodeNumberKey((Episode) p0);
            case 2: return CrashLog.formatDetails((String) p0);
            case 3: return MediaActivity.recentKeyPos((JSONObject) p0);
            case 4: return Net.readText((InputStream) p0);
            // Each setter gets the argument cast to Boolean, Integer or String. A value of another
            // type throws ClassCastException before the setter runs.
            case 5: SettingsActivity.setTunnelingEnabled((Boolean) p0); return kotlin.Unit.INSTANCE;
            case 6: SettingsActivity.setAspectModeValue((Integer) p0); return kotlin.Unit.INSTANCE;
            case 7: SettingsActivity.setResumeLastEnabled((Boolean) p0); return kotlin.Unit.INSTANCE;
            case 8: SettingsActivity.setUpdateUrl((String) p0); return kotlin.Unit.INSTANCE;
            case 9: SettingsActivity.setPreviewOnBrowseEnabled((Boolean) p0); return kotlin.Unit.INSTANCE;
            case 10: SettingsActivity.setMatchFrameRateEnabled((Boolean) p0); return kotlin.Unit.INSTANCE;
            case 11: SettingsActivity.setAutoUpdateEnabled((Boolean) p0); return kotlin.Unit.INSTANCE;
            case 12: SettingsActivity.setAskProfileEnabled((Boolean) p0); return kotlin.Unit.INSTANCE;
            case 13: SettingsActivity.setSoundTickEnabled((Boolean) p0); return kotlin.Unit.INSTANCE;
            case 14: SettingsActivity.setSoundSwooshEnabled((Boolean) p0); return kotlin.Unit.INSTANCE;
            case 15: SettingsActivity.setSoundIntroEnabled((Boolean) p0); return kotlin.Unit.INSTANCE;
            case 16: SettingsActivity.setVolumeLevel((Integer) p0); return kotlin.Unit.INSTANCE;
            // Kind 17 expects a boxed Byte and kind 18 a raw List.
            case 17: return Stalker.formatHexByte((Byte) p0);
            case 18: return Store.joinFields((List) p0);
        }
        return Store.escapePipes((String) p0);
    }
}
