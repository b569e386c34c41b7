/*
 * Application startup that installs crash handling, uploads a stored crash if one exists, and
 * restores the saved theme before any UI runs, then gives Coil a shared image loader built on its
 * own OkHttp client.
 */
package com.alneto.app

import android.app.Application
import coil.ImageLoader
import coil.ImageLoaderFactory
import coil.disk.DiskCache
import coil.memory.MemoryCache
import java.util.concurrent.TimeUnit
import okhttp3.ConnectionPool
import okhttp3.Dispatcher
import okhttp3.OkHttpClient

class VastApp : Application(), ImageLoaderFactory {
    override fun onCreate() {
        super.onCreate()
        CrashHandler.install(this)
        CrashHandler.uploadLastCrashIfAny(this)
        VastThemeState.load(this)
    }

    /** Загрузчик картинок Coil со своим OkHttp-клиентом, кэшем в памяти и на диске. */
    override fun newImageLoader(): ImageLoader {
        // Allows up to 48 concurrent image requests overall and 12 to any single host.
        val dispatcher = Dispatcher().apply {
            maxRequests = 48
            maxRequestsPerHost = 12
        }
        // Keeps at most 10 idle connections, each reusable for 60 seconds.
        val pool = ConnectionPool(10, 60, TimeUnit.SECONDS)
        val client = OkHttpClient.Builder()
            .dispatcher(dispatcher)
            .connectionPool(pool)
            .build()
        return ImageLoader.Builder(this)
            .okHttpClient(client)
            .crossfade(false)
            .allowRgb565(true)
            .memoryCache {
                // The memory cache may take up to 40% of the memory Coil allots to the app.
                MemoryCache.Builder(this).maxSizePercent(0.4).build()
            }
            .diskCache {
                // The disk cache lives in cacheDir/image_cache and is capped at 150 MiB
                // (157,286,400 bytes).
                DiskCache.Builder()
                    .directory(cacheDir.resolve("image_cache"))
                    .maxSizeBytes(150L * 1024L * 1024L)
                    .build()
            }
            .build()
    }
}
