package com.fenraro.player;

import android.app.Activity;

import functions.Action;
import functions.Function2;

import java.util.Map;

/**
 * Store backend contract; buy and owned report their results through the passed callbacks.
 */
public interface Shop {
    void buy(Activity activity, String productId, Function2 callback);

    void connect(Action listener);

    void owned(Function2 callback);

    Map<String, String> prices();
}
