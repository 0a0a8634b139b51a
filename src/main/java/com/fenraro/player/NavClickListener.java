/*
 * Click listener that hands its stored Function0 and the clicked view to a per-screen helper
 * chosen by kind. The helpers cover pills, chips, plan and link buttons, rows and primary actions
 * across eight screens. Any kind outside 0 to 8 reaches the detail screen's pill helper.
 */
package com.fenraro.player;

import kotlin.jvm.functions.Function0;

import android.view.View;

public final class NavClickListener implements View.OnClickListener {
    public final int kind;
    public final Function0 source;

    /**
     * This class never calls source itself; it only passes it to the chosen helper.
     */
    public NavClickListener(Function0 source, int kind) {
        this.kind = kind;
        this.source = source;
    }

    @Override
    public void onClick(View p0) {
        switch (kind) {
            case 0: ArchiveActivity.runPillAction(source, p0); break;
            case 1: EpgActivity.runChipAction(source, p0); break;
            case 2: MediaActivity.chipClick(source, p0); break;
            case 3: PaywallActivity.invokePlanClick(source, p0); break;
            case 4: PaywallActivity.invokeLinkClick(source, p0); break;
            case 5: PlayerActivity.runClickAction(source, p0); break;
            case 6: SettingsActivity.runRowClick(source, p0); break;
            case 7: SettingsActivity.runPrimaryAction(source, p0); break;
            case 8: SetupActivity.runClickAction(source, p0); break;
            default: VodDetailActivity.runPillAction(source, p0);
        }
    }
}
