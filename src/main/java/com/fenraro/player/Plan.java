package com.fenraro.player;

import enums.EntryList;
import util.MathUtil;

public enum Plan {
    FREE_PRIVATE, TRIAL, MONTHLY, LIFETIME, EXPIRED;

    /**
     * Built once when the class loads, from values(), so it keeps the declaration order.
     */
    private static final EntryList $ENTRIES = MathUtil.entriesOf(values());

    public static EntryList getEntries() {
        return $ENTRIES;
    }
}
