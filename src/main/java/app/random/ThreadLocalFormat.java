/*
 * Gives each thread its own lazily created object: a java.util.Random when mode is 0, otherwise a
 * strict US-locale date formatter fixed to UTC. ThreadLocal calls initialValue once per thread, on
 * that thread's first get.
 */
package app.random;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Locale;
import java.util.Random;

import okhttp3.internal.Util;

public final class ThreadLocalFormat extends ThreadLocal {
    public final int mode;

    public ThreadLocalFormat(int mode) {
        this.mode = mode;
    }

    @Override
    public final Object initialValue() {
        switch (this.mode) {
            case 0:
                return new Random();
            default:
                // SimpleDateFormat is not thread-safe, hence one per thread. Locale.US keeps day
                // and month names in English, and the literal 'GMT' holds only because the zone is
                // set to UTC below.
                DateFormat sdf = new SimpleDateFormat("EEE, dd MMM yyyy HH:mm:ss 'GMT'", Locale.US);
                sdf.setLenient(false);
                sdf.setTimeZone(Util.UTC);
                return sdf;
        }
    }
}
