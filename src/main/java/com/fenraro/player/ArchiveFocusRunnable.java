/*
 * Runnable that moves focus on the archive screen. Kind picks whether index is used as a channel,
 * programme, category item or channel item position, and every kind above 2 uses the channel item
 * step.
 */
package com.fenraro.player;

public final class ArchiveFocusRunnable implements Runnable {
    public final int kind;
    public final ArchiveActivity activity;
    public final int index;

    public ArchiveFocusRunnable(ArchiveActivity activity, int index, int kind) {
        this.kind = kind;
        this.activity = activity;
        this.index = index;
    }

    @Override
    public void run() {
        switch (kind) {
            case 0: ArchiveActivity.focusChannelAt(activity, index); break;
            case 1: ArchiveActivity.focusProgAt(activity, index); break;
            case 2: ArchiveActivity.focusCategoryItem(activity, index); break;
            default: ArchiveActivity.focusChannelItem(activity, index);
        }
    }
}
