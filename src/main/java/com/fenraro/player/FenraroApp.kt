package com.fenraro.player

import android.app.Application
import coil.ImageLoader
import coil.ImageLoaderFactory
import coil.disk.DiskCache
import coil.memory.MemoryCache
import coil.transition.CrossfadeTransition
import coil.transition.Transition

class FenraroApp : Application(), ImageLoaderFactory {
    override fun onCreate() {
        super.onCreate()
        Store.init(this)
        Localizer.init()
        CrashLog.init(this)
        License.init(this)
        SoundFx.init()
        Reminders.init(this)
    }

    override fun newImageLoader(): ImageLoader {
        val builder = ImageLoader.Builder(this)
        // Both caches are created lazily on first use rather than when the loader is built.
        builder.memoryCache { createMemoryCache(this@FenraroApp) }
        builder.diskCache { createDiskCache(this@FenraroApp) }
        builder.respectCacheHeaders(false)
        builder.allowRgb565(true)
        val isTv = Ui.isTv(this)
        // On TV crossfadeMs is 0, so the Transition.Factory.NONE transition is used instead of a crossfade.
        val crossfadeMs = if (isTv) 0 else 100
        val transition: Transition.Factory = if (crossfadeMs > 0) CrossfadeTransition.Factory(crossfadeMs) else Transition.Factory.NONE
        builder.transitionFactory(transition)
        return builder.build()
    }

    companion object {
        @JvmStatic
        fun createMemoryCache(app: FenraroApp): MemoryCache = MemoryCache.Builder(app).apply {
            // Memory cache is sized at 0.2 as set through maxSizePercent.
            maxSizePercent(0.2)
        }.build()

        @JvmStatic
        fun createDiskCache(app: FenraroApp): DiskCache = DiskCache.Builder().apply {
            val dir = app.cacheDir.resolve("image_cache")
            directory(dir)
            // Disk cache capped at 150 MiB, that is 157286400 bytes (a fixed size, no percentage).
            maxSizeBytes(150L * 1024 * 1024)
        }.build()
    }
}
