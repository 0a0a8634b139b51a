package com.fenraro.player

import android.app.Application

class FenraroApp : Application(), m1.g_2 {
    override fun onCreate() {
        super.onCreate()
        Store.init(this)
        Localizer.init()
        CrashLog.init(this)
        License.init(this)
        SoundFx.init()
        Reminders.init(this)
    }

    override fun newImageLoader(): m1.f_2 {
        val builder = Y0.h(this)
        // Both caches are created lazily on first use rather than when the loader is built.
        builder.j = N1.h { createMemoryCache(this@FenraroApp) }
        builder.k = N1.h { createDiskCache(this@FenraroApp) }
        val options = builder.l as A1.j_2
        builder.l = A1.j_2(options.a, options.b, false, options.d, options.e)
        builder.i = w1.c_2.a(builder.i as w1.c_2, null, 32511)
        val isTv = Ui.isTv(this)
        // On TV videoFrames is 0, so the z1.d_2.a transition is used instead of z1.a_2.
        val videoFrames = if (isTv) 0 else 100
        val transition: z1.d_2 = if (videoFrames > 0) z1.a_2(videoFrames) else z1.d_2.a
        builder.i = w1.c_2.a(builder.i as w1.c_2, transition, 32751)
        return builder.d()
    }

    companion object {
        private fun createMemoryCache(app: FenraroApp): u1.d_2 = u1.a_2(app).apply {
            // Memory cache is sized at 0.2 as set through b.
            b = 0.2
        }.a()

        private fun createDiskCache(app: FenraroApp): o1.b_2 = o1.a_2().apply {
            val dir = X1.i_2.o0(app.cacheDir)
            a = B2.a_2.r(dir)
            c = 0.0
            // Disk cache capped at 150 MiB, that is 157286400 bytes.
            f = 150L * 1024 * 1024
        }.a()
    }
}
