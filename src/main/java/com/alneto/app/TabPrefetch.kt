package com.alneto.app

import android.content.Context
import coil.Coil
import coil.request.ImageRequest
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.launch
import kotlin.math.roundToInt

// Warms the Discover data and the profile in the background, so the
// first Discover and Profile visits can render from memory instead of
// the network.
object TabPrefetch {

    @Volatile
    var discover: DiscoverResponse? = null
        private set

    @Volatile
    var profile: ProfileResponse? = null
        private set

    private val scope = CoroutineScope(SupervisorJob() + Dispatchers.IO)
    private var started = false

    fun warmUp(context: Context) {
        // Runs once per process; later calls do nothing even if the first loads failed.
        if (started) return
        started = true
        // Application context, so the long-lived scope never holds an Activity.
        val app = context.applicationContext

        scope.launch {
            // A failed load leaves discover null and skips image preloading.
            runCatching { Api.getDiscover() }.getOrNull()?.let {
                discover = it
                preloadDiscoverImages(app, it)
            }
        }
        scope.launch { profileOrNull() }
    }

    suspend fun profileOrNull(): ProfileResponse? {
        profile?.let { return it }
        // Failures return null without caching, so the next call retries the network.
        val loaded = runCatching { Api.getProfile() }.getOrNull() ?: return null
        profile = loaded
        preloadAvatar(loaded)
        return loaded
    }

    // Enqueues the first season images (grid size) and the first schedule
    // images (row size) into Coil at display size.
    private fun preloadDiscoverImages(context: Context, data: DiscoverResponse) {
        val loader = Coil.imageLoader(context)
        val density = context.resources.displayMetrics.density
        val screenDp = context.resources.configuration.screenWidthDp
        // Two grid columns after 62dp of horizontal space: 360dp at density 2 gives (360-62)/2*2 =
        // 298px wide, 447px tall.
        val cardWidth = ((screenDp - 62) / 2f * density).roundToInt()
        val cardHeight = (cardWidth * 1.5f).roundToInt()
        // Row cards are 110dp wide: density 3 gives 330px by 495px.
        val rowCardWidth = (110f * density).roundToInt()
        val rowCardHeight = (rowCardWidth * 1.5f).roundToInt()

        data.season.take(8).forEach { s ->
            s.image?.takeIf { it.isNotBlank() }?.let { url ->
                loader.enqueue(
                    ImageRequest.Builder(context)
                        .data(url)
                        .size(cardWidth, cardHeight)
                        .build()
                )
            }
        }
        // Schedule lists are flattened in map order, capped at 8 items in total.
        data.schedule.values.flatten().take(8).forEach { item ->
            item.image?.takeIf { it.isNotBlank() }?.let { url ->
                loader.enqueue(
                    ImageRequest.Builder(context)
                        .data(url)
                        .size(rowCardWidth, rowCardHeight)
                        .build()
                )
            }
        }
    }

    // Signing out, a bookmark change or reported watch time drops the cached account, so the next
    // Profile visit asks the site again.
    fun clearProfile() { profile = null }

    private fun preloadAvatar(p: ProfileResponse) {}
}
