/*
 * Runnable that moves focus or position inside a RecyclerView. Kind picks the archive list, the
 * media bar, the media grid position, or for any other kind the sort list, and each handler gets
 * the view and index.
 */
package com.fenraro.player;

import androidx.recyclerview.widget.RecyclerView;

public final class RecyclerRunnable implements Runnable {
    public final int kind;
    public final RecyclerView view;
    public final int index;

    public RecyclerRunnable(RecyclerView view, int index, int kind) {
        this.kind = kind;
        this.view = view;
        this.index = index;
    }

    @Override
    public void run() {
        switch (kind) {
            case 0: ArchiveActivity.focusInList(view, index); break;
            case 1: MediaActivity.focusBarItem(view, index); break;
            case 2: MediaActivity.focusPosition(view, index); break;
            default: SortActivity.applyFocusAt(view, index);
        }
    }
}
