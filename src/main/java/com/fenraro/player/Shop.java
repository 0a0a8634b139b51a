/*
 * Declares a purchase contract: buy reports through a Boolean and String callback, connect takes a
 * no-argument listener, owned reports two Booleans, and prices returns a string-to-string map.
 */
package com.fenraro.player;

import kotlin.jvm.functions.Function2;

import android.app.Activity;

import kotlin.jvm.functions.Function0;

import java.util.Map;

import kotlin.Unit;

public interface Shop {
    void buy(Activity activity, String productId, Function2<? super Boolean, ? super String, Unit> callback);

    void connect(Function0<Unit> listener);

    void owned(Function2<? super Boolean, ? super Boolean, Unit> callback);

    Map<String, String> prices();
}
