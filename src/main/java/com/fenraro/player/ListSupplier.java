/*
 * Defers a reorder of a named group within the given list: kind 0 moves it up, 1 down, and any
 * other value to the top.
 */
package com.fenraro.player;

import kotlin.jvm.functions.Function0;

import java.util.ArrayList;

public final class ListSupplier implements Function0 {
    public final int kind;
    public final String name;
    public final ArrayList items;
    public final MainSupplier source;

    /**
     * The list is stored as given, not copied, and the same name, list and MainSupplier are handed
     * unchanged to whichever move runs.
     */
    public ListSupplier(String str, ArrayList arrayList, MainSupplier mainSupplier, int kind) {
        this.kind = kind;
        this.name = str;
        this.items = arrayList;
        this.source = mainSupplier;
    }

    @Override
    public final Object invoke() {
        switch (this.kind) {
            case 0:
                MainActivity.moveGroupUp(this.name, this.items, this.source); return kotlin.Unit.INSTANCE;
            case 1:
                MainActivity.moveGroupDown(this.name, this.items, this.source); return kotlin.Unit.INSTANCE;
            default:
                MainActivity.moveGroupTop(this.name, this.items, this.source); return kotlin.Unit.INSTANCE;
        }
    }
}
