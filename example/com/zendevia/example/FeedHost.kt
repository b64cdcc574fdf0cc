// The host's part of the example: what the SDK around the feed module hands in (the stand-ins of
// stubs/), pointed at the stub feed server, and a way to call the module's suspend functions from
// Robolectric's main thread.
package com.zendevia.example

import com.zendevia.ads.VideoAd
import com.zendevia.channelconn.LivestreamWebSocketController
import com.zendevia.channelconn.status.LivestreamStatusDataSource
import com.zendevia.common.ad.AdOption
import com.zendevia.common.feed.FeedElement
import com.zendevia.common.feed.FeedResource
import com.zendevia.common.hydration.FeedProductsHydrator
import com.zendevia.common.product.Money
import com.zendevia.common.remote.toAdsVideo
import com.zendevia.feed.FeedRepository
import com.zendevia.feed.openFeedScope
import com.zendevia.network.http.HttpClient
import com.zendevia.stubs.StubAdsRepository
import com.zendevia.stubs.StubAuthenticator
import com.zendevia.stubs.StubFeedProductsHydrator
import com.zendevia.stubs.StubLivestreamPlayerFactory
import com.zendevia.stubs.StubLivestreamStatusDataSource
import com.zendevia.stubs.StubLivestreamWebSocketController
import com.zendevia.stubs.StubNetworkMonitor
import com.zendevia.viewoptions.LogoConfig
import com.google.gson.Gson
import com.google.gson.JsonObject
import java.io.File
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.atomic.AtomicInteger
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.async
import kotlinx.coroutines.runBlocking
import org.robolectric.shadows.ShadowLooper

/**
 * Holds what the feed scope is given. Each piece is a field, so that the run can change it before
 * or after open and inspect it afterwards.
 */
internal class FeedHost(
    private val baseUrl: String,
    val token: String,
    var adOption: AdOption = AdOption(adsFetchTimeoutInSeconds = null),
    var hydrator: FeedProductsHydrator? = null,
) {
    val authenticator = StubAuthenticator(token)
    val networkMonitor = StubNetworkMonitor()
    val adsRepository = StubAdsRepository()
    /** An ads source of the run's own, bound in place of [adsRepository] when set. */
    var adsSource: com.zendevia.ads.AdsRepository? = null
    val playerFactory = StubLivestreamPlayerFactory()
    /**
     * Both maps are keyed by feed element id. They are written from the module's factory calls and
     * read from the test thread.
     */
    val statusSources = ConcurrentHashMap<String, StubLivestreamStatusDataSource>()
    val controllers = ConcurrentHashMap<String, StubLivestreamWebSocketController>()

    /** The feed scope's bindings that the SDK hands in, then FeedRepository from the feed scope. */
    fun open(resource: FeedResource, pageSize: Int? = null): FeedRepository {
        // Each open gets its own scope name from the counter: feed-1, then feed-2.
        val scope = openFeedScope("feed-${scopes.incrementAndGet()}") {
            singleProvide(FeedResource::class.java) { resource }
            // Each scope gets a new HttpClient that points at the stub server.
            singleProvide(HttpClient::class.java) { HttpClient(baseUrl) }
            singleProvide(com.zendevia.authentication.Authenticator::class.java) { authenticator }
            singleProvide(com.zendevia.common.NetworkMonitor::class.java) { networkMonitor }
            singleProvide(LogoConfig::class.java) { LogoConfig() }
            // The String binding is told apart by its qualifier name.
            singleProvide(String::class.java, "SHARE_BASE_URL_QUALIFIER") { SHARE_BASE_URL }
            // adsSource wins over adsRepository whenever it is non-null at the moment this
            // provider runs.
            singleProvide(com.zendevia.ads.AdsRepository::class.java) { adsSource ?: adsRepository }
            singleProvide(AdOption::class.java) { adOption }
            singleProvide(com.zendevia.livestream.LivestreamPlayerFactory::class.java) { playerFactory }
            // Without a hydrator, FeedProductsHydrator is left unbound.
            hydrator?.let { hydrator -> singleProvide(FeedProductsHydrator::class.java) { hydrator } }
            // getOrPut hands out the same source for every request with the same feedElementId, so
            // events that FeedExample pushes reach the instance the module holds.
            factoryProvide(LivestreamStatusDataSource::class.java) { parameters ->
                val id = parameters.get<String>("feedElementId")
                statusSources.getOrPut(id) { StubLivestreamStatusDataSource(id) }
            }
            // Controllers are kept the same way, so their connection state can be read after
            // clearData.
            factoryProvide(LivestreamWebSocketController::class.java) { parameters ->
                val id = parameters.get<String>("feedElementId")
                controllers.getOrPut(id) { StubLivestreamWebSocketController(id) }
            }
        }
        // A missing binding throws IllegalStateException.
        return scope.provideOrNull<FeedRepository>() ?: error("No FeedRepository in the feed scope")
    }

    /**
     * Takes the run's VAST video ads and prices from the data file's "videoAds" and "prices", and its
     * retail media ads from "rmnAds" when [withRmnAds].
     */
    fun loadRunData(dataFile: String, withRmnAds: Boolean) {
        // The whole file is read as one JSON object. A missing file or invalid JSON throws here.
        val data = Gson().fromJson(File(dataFile).readText(), JsonObject::class.java)
        val adsResource = FeedResource.VideoADs("", "")
        // Each "rmnAds" entry holds an "index" and an "ad". Entries with the same index keep the
        // last one, and a missing array gives an empty map. Without withRmnAds, rmnAds is left as
        // it was.
        if (withRmnAds) adsRepository.rmnAds = data.getAsJsonArray("rmnAds")?.associate { entry ->
            val ad = Gson().fromJson(entry.asJsonObject["ad"], VideoAd::class.java)
            entry.asJsonObject["index"].asInt to (ad.toAdsVideo(adsResource, "rmn") as FeedElement)
        }.orEmpty()
        // "videoAds" maps each channel to its list of VAST ads. A missing object gives an empty
        // map.
        adsRepository.videoAdsByChannel = data.getAsJsonObject("videoAds")?.entrySet()?.associate { (channel, ads) ->
            channel to ads.asJsonArray.map { Gson().fromJson(it, VideoAd::class.java) }
        }.orEmpty()
        (hydrator as? StubFeedProductsHydrator)?.pricesByProductId = data.getAsJsonObject("prices")?.entrySet()
            ?.associate { (id, price) -> id to Gson().fromJson(price, Money::class.java) }.orEmpty()
    }

    companion object {
        const val SHARE_BASE_URL = "https://share.example.com"
        /**
         * Shared by every FeedHost, so scope names stay unique within the process.
         */
        private val scopes = AtomicInteger()

        /**
         * Runs [block] off the main thread while the paused main looper is pumped, so that work the
         * module posts to Dispatchers.Main runs, and returns its result.
         */
        fun <T> runOffMain(block: suspend () -> T): T {
            // The block runs in a new IO scope, not tied to the caller, so it cannot wait on the
            // blocked calling thread.
            val deferred = CoroutineScope(Dispatchers.IO).async { block() }
            // While the block is running, the paused main looper is pumped every 2 ms. Otherwise
            // work the block waits for on Dispatchers.Main would never run.
            while (!deferred.isCompleted) {
                ShadowLooper.idleMainLooper()
                Thread.sleep(2)
            }
            // One last pump runs what the block posted just before it finished.
            ShadowLooper.idleMainLooper()
            // The block is already complete, so this returns its value at once or rethrows its
            // exception.
            return runBlocking { deferred.await() }
        }

        /** Pumps the main looper until [done] or two seconds pass. */
        fun idleUntil(done: () -> Boolean): Boolean {
            val end = System.currentTimeMillis() + 2000
            while (!done() && System.currentTimeMillis() < end) {
                ShadowLooper.idleMainLooper()
                Thread.sleep(2)
            }
            // The condition is checked once more, so a condition met right at the deadline still
            // gives true.
            return done()
        }

        /** kind[:arguments], as the README lists them. */
        fun parseFeed(spec: String): FeedResource {
            // Only the first colon splits, so "playlist:c1:p1" gives the kind "playlist" and the
            // rest "c1:p1". Kinds that take the rest whole keep any colons in it.
            val parts = spec.split(":", limit = 2)
            val rest = parts.getOrElse(1) { "" }
            // A missing argument becomes an empty string.
            fun arg(index: Int) = rest.split(":").getOrElse(index) { "" }
            // Comma-separated values, with blank items dropped.
            fun list(index: Int) = arg(index).split(",").filter { it.isNotBlank() }
            // For dynamic, "dynamic:c1:k=a,b;m=c" gives c1 and {k=[a, b], m=[c]}, and pairs
            // without "=" are dropped.
            return when (parts[0]) {
                "discovery" -> FeedResource.Discovery
                "channel" -> FeedResource.Channel(arg(0))
                "playlist" -> FeedResource.Playlist(arg(0), arg(1))
                "dynamic" -> FeedResource.DynamicContent(arg(0), arg(1).split(";").filter { it.contains("=") }
                    .associate { it.substringBefore("=") to it.substringAfter("=").split(",") })
                "share" -> FeedResource.ShareUrl(rest)
                "hashtag" -> FeedResource.ChannelHashtag(arg(0), arg(1))
                "sku" -> FeedResource.Sku(arg(0), list(1))
                "channelvideo" -> FeedResource.ChannelVideo(arg(0), list(1))
                "single" -> FeedResource.SingleContent(rest)
                "videoads" -> FeedResource.VideoADs(arg(0), arg(1))
                "playlistgroup" -> FeedResource.PlaylistGroup(rest)
                else -> error("Unknown feed kind ${parts[0]}")
            }
        }
    }
}
