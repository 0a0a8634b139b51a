/*
 * Lists five plan states with a cached entries list in declaration order.
 */
package com.fenraro.player;

import kotlin.enums.EnumEntries;
import kotlin.enums.EnumEntriesKt;

public enum Plan {
    FREE_PRIVATE, TRIAL, MONTHLY, LIFETIME, EXPIRED;

    /**
     * Built once at class load from values(), so getEntries returns the same instance on each
     * call.
     */
    private static final EnumEntries<Plan> $ENTRIES = EnumEntriesKt.enumEntries(values());

    public static EnumEntries<Plan> getEntries() {
        return $ENTRIES;
    }
}
