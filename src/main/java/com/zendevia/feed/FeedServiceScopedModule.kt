/*
 * Registers the feed's dependencies in a DiModule, each bound through singleProvide by class and
 * qualifier string. Some types are built by provider objects and others by lambdas that call back
 * into the same module for what they need. FeedRepositoryImpl is assembled from nine looked-up
 * dependencies plus one optional hydrator. A single FullscreenStateStore backs both fullscreen
 * interfaces, so state written through the controller is read back through the holder.
 */
package com.zendevia.feed

import com.zendevia.ads.AdsRepository
import com.zendevia.common.ad.AdOption
import com.zendevia.common.feed.FeedResource
import com.zendevia.common.hydration.FeedProductsHydrator
import com.zendevia.di.common.ParametersHolder
import com.zendevia.di.common.createKey
import com.zendevia.di.module.DiModule
import com.zendevia.feed.fullscreen.FullscreenStateController
import com.zendevia.feed.fullscreen.FullscreenStateHolder
import com.zendevia.feed.internal.FeedRepositoryImpl
import com.zendevia.feed.internal.FullscreenStateStore
import com.zendevia.feed.internal.local.LocalFeedCache
import com.zendevia.feed.internal.remote.FeedApi
import com.zendevia.feed.internal.remote.mapper.FeedElementMapper
import com.zendevia.feed.websocket.FeedWebSocketService
import com.zendevia.livestream.LivestreamPlayerFactory

internal object FeedServiceScopedModule : (DiModule) -> Unit {

    override fun invoke(module: DiModule) {
        // The logger is bound under a named qualifier rather than the empty string, so only
        // lookups that pass this exact qualifier string reach this provider.
        module.singleProvide(FeedLogger::class.java, "FEED_WEB_SOCKET_LOGGER_QUALIFIER", FeedWebSocketLoggerProvider)
        module.singleProvide(LocalFeedCache::class.java, "", LocalFeedCacheProvider(module))
        module.singleProvide(FeedApi::class.java, "", FeedRemoteServiceProvider(module))
        module.singleProvide(FeedWebSocketService::class.java, "", FeedWebSocketServiceProvider(module))
        // Each dependency is fetched from this module with a fresh, empty ParametersHolder; every
        // lookup uses provide except the products hydrator, which uses provideOrNull and so may
        // reach the repository as null.
        module.singleProvide(FeedRepository::class.java, "") {
            FeedRepositoryImpl(
                localCache = module.provide(createKey("", LocalFeedCache::class.java), ParametersHolder()),
                feedResource = module.provide(createKey("", FeedResource::class.java), ParametersHolder()),
                feedRemoteService = module.provide(createKey("", FeedApi::class.java), ParametersHolder()),
                feedWebSocketService = module.provide(createKey("", FeedWebSocketService::class.java), ParametersHolder()),
                logger = module.provide(createKey("", FeedLogger::class.java), ParametersHolder()),
                adsRepository = module.provide(createKey("", AdsRepository::class.java), ParametersHolder()),
                adOption = module.provide(createKey("", AdOption::class.java), ParametersHolder()),
                livestreamPlayerFactory = module.provide(createKey("", LivestreamPlayerFactory::class.java), ParametersHolder()),
                nodeMapper = module.provide(createKey("", FeedElementMapper::class.java), ParametersHolder()),
                productsHydrator = module.provideOrNull(createKey("", FeedProductsHydrator::class.java), ParametersHolder()),
            )
        }
        // Holder and controller lookups return this store rather than building their own, so a
        // setFullscreen call on the controller changes what isFullscreen on the holder reports.
        module.singleProvide(FullscreenStateStore::class.java, "") { FullscreenStateStore() }
        // Holder and controller share the single store instance
        module.singleProvide(FullscreenStateHolder::class.java, "") {
            module.provide(createKey("", FullscreenStateStore::class.java), ParametersHolder())
        }
        module.singleProvide(FullscreenStateController::class.java, "") {
            module.provide(createKey("", FullscreenStateStore::class.java), ParametersHolder())
        }
    }
}
