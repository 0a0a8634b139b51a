/*
 * Holds fixed application settings as compile-time constants: timings, buffer sizes, retry count,
 * product identifiers, displayed prices and default names. Static final primitives and strings are
 * inlined into the classes that use them, so after changing one, those classes must be rebuilt.
 */
package com.fenraro.player;

public final class Config {

    private Config() {}

    /**
     * The private constructor keeps INSTANCE the only object; the constants themselves need no
     * instance.
     */
    public static final Config INSTANCE = new Config();

    public static final long OVERLAY_MS = 4500L;
    public static final boolean LIVE_ONLY = true;
    public static final String DEFAULT_NAME = "Sam";

    public static final String USER_AGENT = "VLC/3.0.20 LibVLC/3.0.20";
    public static final int TRIAL_DAYS = 7;

    public static final int START_BUFFER_MS = 700;
    public static final int MIN_BUFFER_MS = 20_000;
    public static final int MAX_BUFFER_MS = 50_000;
    public static final int REBUFFER_MS = 3_000;
    public static final int MAX_RETRIES = 5;
    public static final boolean UP_GOES_TO_NEXT = false;

    public static final String PRODUCT_MONTHLY = "fenraro_monthly";
    public static final String PRODUCT_LIFETIME = "fenraro_lifetime";
    public static final String PRIVACY_URL = "";
    public static final String UPDATE_URL = "https://updates.example/app/version.json";

    public static final String PRICE_MONTHLY = "1,99 €";
    public static final String PRICE_LIFETIME = "19,99 €";
    public static final boolean SALES_ENABLED = false;
    public static final String DEFAULT_PLAYLIST_NAME = "Hauptanbieter";
    public static final String DEFAULT_PLAYLIST_URL = "";
}
