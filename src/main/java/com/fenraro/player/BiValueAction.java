/*
 * Adapts a two-argument callback to one of three static handlers chosen by kind, with value as the
 * bound first argument. The handlers are a License refresh, a paywall purchase result and placing
 * a radio box in a layout.
 */
package com.fenraro.player;

import kotlin.jvm.functions.Function2;

import android.widget.LinearLayout;

import kotlin.jvm.functions.Function0;

public final class BiValueAction implements Function2 {
    public final int kind;
    public final Object value;

    public BiValueAction(int kind, Object value) {
        this.kind = kind;
        this.value = value;
    }

    @Override // Function2
    public final Object invoke(Object obj, Object obj2) {
        switch (this.kind) {
            case 0:
                // Kind 0 needs value to be a Function0 and both arguments Booleans; unboxing a
                // null argument throws NullPointerException.
                License.refreshWithState((Function0) this.value, ((Boolean) obj).booleanValue(), ((Boolean) obj2).booleanValue()); return kotlin.Unit.INSTANCE;
            case 1:
                PaywallActivity.showBuyResult((PaywallActivity) this.value, ((Boolean) obj).booleanValue(), (String) obj2); return kotlin.Unit.INSTANCE;
            default:
                // Every kind other than 0 and 1 lands here, so value must be a LinearLayout and
                // both arguments Floats.
                PlayerActivity.placeRadioBox((LinearLayout) this.value, ((Float) obj).floatValue(), ((Float) obj2).floatValue()); return kotlin.Unit.INSTANCE;
        }
    }
}
