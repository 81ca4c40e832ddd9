/*
 * Supplies the image loader for the SDK's images and warms its caches before display. One lazily
 * built loader fetches through an OkHttp client that carries the analytics and debug interceptors.
 * It caches images in memory and in a dedicated directory under the app cache.
 */
package io.fenteno.views

import android.content.Context

import coil3.ImageLoader
import coil3.SingletonImageLoader
import coil3.disk.DiskCache
import coil3.disk.directory
import coil3.memory.MemoryCache
import coil3.network.okhttp.OkHttpNetworkFetcherFactory
import coil3.request.CachePolicy
import coil3.request.ImageRequest

import io.fenteno.ext.PLYLogger
import io.fenteno.managers.PLYManager
import io.fenteno.network.DebugInterceptor

import kotlinx.coroutines.delay

import okhttp3.OkHttpClient

internal object CoilImageLoader {
    /**
     * Built on first access and reused afterwards, so it keeps the context read at that moment.
     * The memory cache gets a quarter of the size Coil derives from that context, and the disk
     * cache gets two percent.
     */
    private val instance by lazy {
        ImageLoader.Builder(PLYManager.requireContext()).components {
            add(
                OkHttpNetworkFetcherFactory(callFactory = {
                    OkHttpClient.Builder()
                        .addInterceptor(PLYManager.analyticsInterceptor)
                        .addInterceptor(DebugInterceptor().floconInterceptor())
                        .build()
                }))
        }
            .memoryCache {
                MemoryCache.Builder()
                    .maxSizePercent(PLYManager.requireContext(), percent = 0.25)
                    .build()
            }
            .diskCache {
                DiskCache.Builder()
                    .directory(PLYManager.requireContext().cacheDir.resolve("fenteno_image_cache"))
                    .maxSizePercent(.02)
                    .build()
            }
            .build()
    }

    /**
     * Falls back to Coil's app-wide singleton when PLYManager has no context, so get only builds
     * the SDK loader once a context exists.
     */
    internal fun get(from: Context): ImageLoader {
        if (PLYManager.safeContext == null)
            return SingletonImageLoader.get(context = from)
        else
            return instance
    }

    suspend fun prefetchImageAssets(urls: List<String>) {
        PLYLogger.internalLog("Pre-fetching image assets: $urls")
        val context = PLYManager.requireContext()

        urls.forEach { url ->
            val request = ImageRequest.Builder(context)
                .data(url)
                .memoryCachePolicy(CachePolicy.ENABLED)
                .diskCachePolicy(CachePolicy.ENABLED)

                .build()
            instance.enqueue(request)
            // enqueue returns without waiting for the download, so requests are spaced 100 ms
            // apart. For three URLs this suspends about 300 ms, and fetches may still be running
            // afterwards.
            delay(100)

        }
    }
}
