/*
 * Wires the feed service into a dependency-injection graph in two layers. A global module holds
 * singletons: a Gson set up with the feed's type adapters, and a tree of mappers topped by
 * FeedElementMapper, which turns remote models into feed elements. openFeedScope loads that global
 * module the first time it is called. It then creates a named child scope and loads the host's
 * bindings before the scoped module, so the scoped providers can look up FeedResource, HttpClient
 * and the other host values. Within each scope, FeedRepositoryImpl gathers the local cache, a
 * remote FeedApi chosen by the kind of FeedResource, the web-socket service, ads and the shared
 * mappers.
 */
package com.zendevia.feed

import com.google.gson.Gson
import com.google.gson.GsonBuilder
import com.zendevia.ads.AdsRepository
import com.zendevia.authentication.Authenticator
import com.zendevia.common.NetworkMonitor
import com.zendevia.common.ad.AdOption
import com.zendevia.common.feed.FeedResource
import com.zendevia.common.hydration.FeedProductsHydrator
import com.zendevia.di.GlobalDiScope
import com.zendevia.di.common.ParametersHolder
import com.zendevia.di.module.DiModule
import com.zendevia.di.scope.DiScope
import com.zendevia.feed.fullscreen.FullscreenStateController
import com.zendevia.feed.fullscreen.FullscreenStateHolder
import com.zendevia.feed.internal.FeedRepositoryImpl
import com.zendevia.feed.internal.FullscreenState
import com.zendevia.feed.internal.local.LocalFeedCache
import com.zendevia.feed.internal.local.LocalFeedStore
import com.zendevia.feed.internal.remote.FeedApi
import com.zendevia.feed.internal.remote.channel.ChannelFeedRequest
import com.zendevia.feed.internal.remote.channelhashtags.HashtagFeedRequest
import com.zendevia.feed.internal.remote.channelvideo.ChannelVideoQuery
import com.zendevia.feed.internal.remote.discovery.DiscoveryQuery
import com.zendevia.feed.internal.remote.dynamiccontent.DynamicContentFeedRemote
import com.zendevia.feed.internal.remote.mapper.CallToActionMapper
import com.zendevia.feed.internal.remote.mapper.ChannelResponseMapper
import com.zendevia.feed.internal.remote.mapper.FeedElementMapper
import com.zendevia.feed.internal.remote.mapper.FeedItemMappers
import com.zendevia.feed.internal.remote.mapper.ImageParser
import com.zendevia.feed.internal.remote.mapper.LivestreamProviderMapper
import com.zendevia.feed.internal.remote.mapper.LivestreamProviderMapperHolder
import com.zendevia.feed.internal.remote.mapper.LivestreamReplayMapper
import com.zendevia.feed.internal.remote.mapper.LivestreamStatusMapper
import com.zendevia.feed.internal.remote.mapper.MoneyMapper
import com.zendevia.feed.internal.remote.mapper.PollOptionDependencies
import com.zendevia.feed.internal.remote.mapper.PollOptionMapper
import com.zendevia.feed.internal.remote.mapper.ProductImageMapper
import com.zendevia.feed.internal.remote.mapper.ProductMapper
import com.zendevia.feed.internal.remote.mapper.ProductMapperBundle
import com.zendevia.feed.internal.remote.mapper.ProductUnitMapper
import com.zendevia.feed.internal.remote.mapper.SubtitleMapper
import com.zendevia.feed.internal.remote.mapper.ThumbnailMapper
import com.zendevia.feed.internal.remote.mapper.VideoMapper
import com.zendevia.feed.internal.remote.mapper.VideoPosterMapper
import com.zendevia.feed.internal.remote.playlist.PlaylistRemote
import com.zendevia.feed.internal.remote.playlistgroup.PlaylistGroupQuery
import com.zendevia.feed.internal.remote.shareurl.ShareUrlRemoteQuery
import com.zendevia.feed.internal.remote.singlecontent.SingleContentQuery
import com.zendevia.feed.internal.remote.sku.SkuRemoteQuery
import com.zendevia.feed.internal.remote.videoads.VideoAdsFetcher
import com.zendevia.feed.websocket.FeedWebSocketService
import com.zendevia.livestream.LivestreamPlayerFactory
import com.zendevia.network.http.HttpClient
import com.zendevia.viewoptions.LogoConfig

/**
 * Every binding here is a singleProvide, so each mapper is built once on the first lookup and then
 * shared by all the mappers that depend on it. The bindings are not listed in dependency order:
 * ProductUnitMapper's factory asks for ThumbnailMapper, which is registered after it.
 */
internal val feedServiceModule: DiModule.() -> Unit = {
    singleProvide(FeedLogger::class.java) {
        // This is the unqualified FeedLogger that PollOptionDependencies, LocalFeedStore and the
        // remote queries resolve. The web-socket logger is a separate binding under its own
        // qualifier in the scoped module.
        FeedLogger()
    }
    singleProvide(Gson::class.java) {
        // The parsers read remote models with this Gson, so it carries the feed's adapters.
        GsonBuilder().apply { feedTypeAdapterFactories.forEach(::registerTypeAdapterFactory) }.create()
    }
    singleProvide(VideoPosterMapper::class.java) {
        VideoPosterMapper()
    }
    singleProvide(ImageParser::class.java) {
        ImageParser()
    }
    singleProvide(ProductImageMapper::class.java) {
        // Uses the one shared ImageParser, so product images and product units parse images
        // through the same instance.
        val imageParser = provide(ImageParser::class.java)
        ProductImageMapper(
            imageParser = imageParser
        )
    }
    singleProvide(ChannelResponseMapper::class.java) {
        ChannelResponseMapper()
    }
    singleProvide(MoneyMapper::class.java) {
        // MoneyMapper depends on ChannelResponseMapper, so ChannelResponseMapper is built first
        // when MoneyMapper is first requested.
        MoneyMapper(provide(ChannelResponseMapper::class.java))
    }
    singleProvide(ProductUnitMapper::class.java) {
        // Resolving this pulls in MoneyMapper (and through it ChannelResponseMapper),
        // ProductImageMapper (and ImageParser) and ThumbnailMapper.
        ProductUnitMapper(
            moneyMapper = provide(MoneyMapper::class.java),
            imageMapper = provide(ProductImageMapper::class.java),
            thumbnailMapper = provide(ThumbnailMapper::class.java)
        )
    }
    singleProvide(ThumbnailMapper::class.java) {
        ThumbnailMapper()
    }
    singleProvide(ProductMapper::class.java) {
        // Gets the same ProductImageMapper instance that ProductUnitMapper receives, so images are
        // mapped the same way at the product level and the unit level.
        ProductMapper(
            productUnitMapper = provide(ProductUnitMapper::class.java),
            productImageMapper = provide(ProductImageMapper::class.java)
        )
    }
    singleProvide(CallToActionMapper::class.java) {
        CallToActionMapper()
    }
    singleProvide(PollOptionMapper::class.java) {
        PollOptionMapper()
    }
    singleProvide(PollOptionDependencies::class.java) {
        // Bundles the unqualified logger with PollOptionMapper. VideoMapper receives this bundle
        // as its interactionMapper argument.
        PollOptionDependencies(provide(FeedLogger::class.java), provide(PollOptionMapper::class.java))
    }
    singleProvide(SubtitleMapper::class.java) {
        SubtitleMapper()
    }
    singleProvide(VideoMapper::class.java) {
        // VideoMapper is built from the same ProductMapper and SubtitleMapper singletons that
        // FeedItemMappers uses below, so both paths map items identically.
        VideoMapper(
            videoPosterMapper = provide(VideoPosterMapper::class.java),
            productMapper = provide(ProductMapper::class.java),
            callToActionMapper = provide(CallToActionMapper::class.java),
            interactionMapper = provide(PollOptionDependencies::class.java),
            subtitleMapper = provide(SubtitleMapper::class.java)
        )
    }
    singleProvide(LivestreamProviderMapper::class.java) {
        LivestreamProviderMapper()
    }
    singleProvide(LivestreamProviderMapperHolder::class.java) {
        // FeedItemMappers receives this holder, not the bare LivestreamProviderMapper, as its
        // livestreamProviderInfoMapper argument.
        LivestreamProviderMapperHolder(provide(LivestreamProviderMapper::class.java))
    }
    singleProvide(LivestreamReplayMapper::class.java) {
        LivestreamReplayMapper()
    }
    singleProvide(LivestreamStatusMapper::class.java) {
        LivestreamStatusMapper()
    }
    singleProvide(ProductMapperBundle::class.java) {
        // Wraps the shared ProductMapper. FeedItemMappers takes this wrapper as keyMomentMapper,
        // so key moments and products go through one ProductMapper instance.
        ProductMapperBundle(
            productMapper = provide(ProductMapper::class.java)
        )
    }
    singleProvide(FeedItemMappers::class.java) {
        // ProductMapper reaches FeedItemMappers three ways: directly, inside ProductMapperBundle,
        // and inside VideoMapper. All three are the same singleton.
        FeedItemMappers(
            productMapper = provide(ProductMapper::class.java),
            livestreamProviderInfoMapper = provide(LivestreamProviderMapperHolder::class.java),
            livestreamReplayMapper = provide(LivestreamReplayMapper::class.java),
            livestreamStatusMapper = provide(LivestreamStatusMapper::class.java),
            videoMapper = provide(VideoMapper::class.java),
            subtitleMapper = provide(SubtitleMapper::class.java),
            keyMomentMapper = provide(ProductMapperBundle::class.java)
        )
    }
    singleProvide(FeedElementMapper::class.java) {
        // FeedElementMapper is the entry point that FeedRepositoryImpl receives as nodeMapper. It
        // wraps VideoMapper together with the per-item mappers.
        FeedElementMapper(
            videoMapper = provide(VideoMapper::class.java),
            livestreamMapper = provide(FeedItemMappers::class.java)
        )
    }
}

/**
 * Loads [feedServiceModule] into GlobalDiScope on first use; later uses find it there.
 */
private val feedServiceModuleLoaded: Unit by lazy { GlobalDiScope.loadModules(feedServiceModule) }

/**
 * Opens the feed scope [scopeId] under GlobalDiScope: the host's bindings (the FeedResource and what
 * the SDK hands in: HttpClient, Authenticator, NetworkMonitor, LogoConfig, the share base URL under
 * "SHARE_BASE_URL_QUALIFIER", AdsRepository, AdOption, LivestreamPlayerFactory, optionally a
 * FeedProductsHydrator, and per livestream its status source and socket controller), then
 * [feedServiceScopedModule]. FeedRepository is provided from the scope that this returns.
 */
internal fun openFeedScope(scopeId: String, hostBindings: DiModule.() -> Unit): DiScope {
    // Reading the lazy property runs GlobalDiScope.loadModules only on the first call, and the
    // Unit result is discarded. Kotlin's default lazy is synchronized, so two scopes opened at the
    // same time still load the global module once.
    feedServiceModuleLoaded
    // hostBindings must bind FeedResource, because FeedRemoteServiceProvider and the
    // FeedRepository factory both request it. They also request the HTTP, auth, network, logo, ads
    // and player values named in the KDoc above.
    return GlobalDiScope.createScope(scopeId).apply { loadModules(hostBindings, feedServiceScopedModule) }
}

/**
 * Four bindings here use provider objects rather than lambdas. One of them is the second
 * FeedLogger, bound under "FEED_WEB_SOCKET_LOGGER_QUALIFIER". The remaining bindings are lambdas
 * built from values in this scope and in the global module.
 */
internal val feedServiceScopedModule: DiModule.() -> Unit = {
    singleProvide(FeedLogger::class.java, "FEED_WEB_SOCKET_LOGGER_QUALIFIER", FeedWebSocketLoggerProvider)
    singleProvide(LocalFeedCache::class.java, "", LocalFeedCacheProvider(this))
    // The remote source is chosen by the kind of feed resource in this scope
    singleProvide(FeedApi::class.java, "", FeedRemoteServiceProvider(this))
    singleProvide(FeedWebSocketService::class.java, "", FeedWebSocketServiceProvider(this))

    singleProvide(FeedRepository::class.java) {
        // Combines scope-level values (cache, remote, web socket, resource, ads) with global
        // singletons (FeedElementMapper as nodeMapper, the unqualified FeedLogger). The products
        // hydrator goes through provideOrNull, so a host that binds no FeedProductsHydrator still
        // gets a repository, with null for productsHydrator.
        FeedRepositoryImpl(
            localCache = provide(LocalFeedCache::class.java),
            feedResource = provide(FeedResource::class.java),
            feedRemoteService = provide(FeedApi::class.java),
            feedWebSocketService = provide(FeedWebSocketService::class.java),
            logger = provide(FeedLogger::class.java),
            adsRepository = provide(AdsRepository::class.java),
            adOption = provide(AdOption::class.java),
            livestreamPlayerFactory = provide(LivestreamPlayerFactory::class.java),
            nodeMapper = provide(FeedElementMapper::class.java),
            productsHydrator = provideOrNull(FeedProductsHydrator::class.java)
        )
    }
    // One shared state instance serves as both holder and controller
    singleProvide(FullscreenState::class.java) {
        // Each scope builds its own FullscreenState, so fullscreen state is not shared between
        // feed scopes.
        FullscreenState()
    }
    singleProvide(FullscreenStateHolder::class.java) {
        // This compiles only because FullscreenState is a FullscreenStateHolder. Changing that
        // type breaks this binding and the controller binding below.
        provide(FullscreenState::class.java)
    }
    singleProvide(FullscreenStateController::class.java) {
        provide(FullscreenState::class.java)
    }
}

/**
 * The providers of the feed scope's bindings that the scoped module registers; FeedServiceScopedModule
 * registers the same ones.
 */
internal object FeedWebSocketLoggerProvider : (ParametersHolder) -> FeedLogger {
    /**
     * The parameters are ignored. Each invocation makes a new FeedLogger tagged "WebSocket", which
     * FeedWebSocketServiceProvider requests by qualifier.
     */
    override fun invoke(parameters: ParametersHolder): FeedLogger =
        FeedLogger("WebSocket")
}

/**
 * Keeps the DiModule it was registered with. Dependencies are therefore resolved when invoke runs,
 * not when the provider is constructed.
 */
internal class LocalFeedCacheProvider(private val module: DiModule) : (ParametersHolder) -> LocalFeedCache {
    /**
     * with(module) makes the provide call resolve through that module. The logger it gets is the
     * unqualified one, not the "WebSocket" logger.
     */
    override fun invoke(parameters: ParametersHolder): LocalFeedCache = with(module) {
        LocalFeedStore(
            logger = provide(FeedLogger::class.java)
        )
    }
}

internal class FeedRemoteServiceProvider(private val module: DiModule) : (ParametersHolder) -> FeedApi {
    /**
     * The remote source is picked on every invocation from whatever FeedResource the scope binds.
     * Together with singleProvide, this means one FeedApi per scope, fixed by the host's resource.
     */
    override fun invoke(parameters: ParametersHolder): FeedApi = with(module) {
        // The when is used as an expression and has no else branch, so the compiler requires it to
        // cover every FeedResource subtype. A new subtype will not compile until a branch is added
        // here. Binding the subject as val resource smart-casts it in each branch, so subtype
        // fields can be passed on, sometimes under new names. For example, a FeedResource.Playlist
        // gives PlaylistRemote its channelId and playlistId. Sku's productIds becomes
        // productExtIds, ChannelVideo's videoIds becomes channelVideoIds, and SingleContent's
        // contentId becomes elementId. Every branch except VideoADs receives the same HttpClient,
        // Authenticator, logger, share base URL, NetworkMonitor and LogoConfig. The VideoADs
        // branch takes no HTTP client, authenticator or logger. It uses the scope's AdsRepository
        // and the VAST XML from the resource, and passes the "SHARE_BASE_URL_QUALIFIER" string as
        // sourceName.
        when(val resource = provide(FeedResource::class.java)){
            is FeedResource.Discovery -> DiscoveryQuery(
                httpClient = provide(HttpClient::class.java),
                authenticator = provide(Authenticator::class.java),
                logger = provide(FeedLogger::class.java),
                shareBaseUrl = provide(String::class.java, qualifier = "SHARE_BASE_URL_QUALIFIER"),
                feedResource = resource,
                networkMonitor = provide(NetworkMonitor::class.java),
                logoConfig = provide(LogoConfig::class.java)
            )

            is FeedResource.Channel -> ChannelFeedRequest(
                channelId = resource.channelId,
                httpClient = provide(HttpClient::class.java),
                authenticator = provide(Authenticator::class.java),
                logger = provide(FeedLogger::class.java),
                shareBaseUrl = provide(String::class.java, qualifier = "SHARE_BASE_URL_QUALIFIER"),
                feedResource = resource,
                networkMonitor = provide(NetworkMonitor::class.java),
                logoConfig = provide(LogoConfig::class.java)
            )

            is FeedResource.Playlist -> PlaylistRemote(
                channelId = resource.channelId,
                playlistId = resource.playlistId,
                httpClient = provide(HttpClient::class.java),
                authenticator = provide(Authenticator::class.java),
                logger = provide(FeedLogger::class.java),
                shareBaseUrl = provide(String::class.java, qualifier = "SHARE_BASE_URL_QUALIFIER"),
                feedResource = resource,
                networkMonitor = provide(NetworkMonitor::class.java),
                logoConfig = provide(LogoConfig::class.java)
            )

            is FeedResource.DynamicContent -> DynamicContentFeedRemote(
                channelId = resource.channelId,
                parameters = resource.parameters,
                httpClient = provide(HttpClient::class.java),
                authenticator = provide(Authenticator::class.java),
                logger = provide(FeedLogger::class.java),
                shareBaseUrl = provide(String::class.java, qualifier = "SHARE_BASE_URL_QUALIFIER"),
                feedResource = resource,
                networkMonitor = provide(NetworkMonitor::class.java),
                logoConfig = provide(LogoConfig::class.java)
            )
            is FeedResource.ShareUrl -> ShareUrlRemoteQuery(
                url = resource.url,
                httpClient = provide(HttpClient::class.java),
                authenticator = provide(Authenticator::class.java),
                logger = provide(FeedLogger::class.java),
                shareBaseUrl = provide(String::class.java, qualifier = "SHARE_BASE_URL_QUALIFIER"),
                feedResource = resource,
                networkMonitor = provide(NetworkMonitor::class.java),
                logoConfig = provide(LogoConfig::class.java)
            )

            is FeedResource.ChannelHashtag -> HashtagFeedRequest(
                channelId = resource.channelId,
                hashtagFilterExpression = resource.hashtagFilterExpression,
                httpClient = provide(HttpClient::class.java),
                authenticator = provide(Authenticator::class.java),
                logger = provide(FeedLogger::class.java),
                shareBaseUrl = provide(String::class.java, qualifier = "SHARE_BASE_URL_QUALIFIER"),
                feedResource = resource,
                networkMonitor = provide(NetworkMonitor::class.java),
                logoConfig = provide(LogoConfig::class.java)
            )

            is FeedResource.Sku -> SkuRemoteQuery(
                channelId = resource.channelId,
                productExtIds = resource.productIds,
                httpClient = provide(HttpClient::class.java),
                authenticator = provide(Authenticator::class.java),
                logger = provide(FeedLogger::class.java),
                shareBaseUrl = provide(String::class.java, qualifier = "SHARE_BASE_URL_QUALIFIER"),
                feedResource = resource,
                networkMonitor = provide(NetworkMonitor::class.java),
                logoConfig = provide(LogoConfig::class.java)
            )

            is FeedResource.ChannelVideo -> ChannelVideoQuery(
                channelId = resource.channelId,
                channelVideoIds = resource.videoIds,
                httpClient = provide(HttpClient::class.java),
                authenticator = provide(Authenticator::class.java),
                logger = provide(FeedLogger::class.java),
                shareBaseUrl = provide(String::class.java, qualifier = "SHARE_BASE_URL_QUALIFIER"),
                feedResource = resource,
                networkMonitor = provide(NetworkMonitor::class.java),
                logoConfig = provide(LogoConfig::class.java)
            )

            is FeedResource.SingleContent -> SingleContentQuery(
                elementId = resource.contentId,
                httpClient = provide(HttpClient::class.java),
                authenticator = provide(Authenticator::class.java),
                logger = provide(FeedLogger::class.java),
                shareBaseUrl = provide(String::class.java, qualifier = "SHARE_BASE_URL_QUALIFIER"),
                feedResource = resource,
                networkMonitor = provide(NetworkMonitor::class.java),
                logoConfig = provide(LogoConfig::class.java)
            )

            is FeedResource.VideoADs -> VideoAdsFetcher(
                channelId = resource.channelId,
                xml = resource.vastXml,
                feedResource = resource,
                networkMonitor = provide(NetworkMonitor::class.java),
                adsRepository = provide(AdsRepository::class.java),
                sourceName = provide(String::class.java, qualifier = "SHARE_BASE_URL_QUALIFIER")
            )

            is FeedResource.PlaylistGroup -> PlaylistGroupQuery(
                playlistGroupId = resource.playlistGroupId,
                httpClient = provide(HttpClient::class.java),
                authenticator = provide(Authenticator::class.java),
                logger = provide(FeedLogger::class.java),
                shareBaseUrl = provide(String::class.java, qualifier = "SHARE_BASE_URL_QUALIFIER"),
                feedResource = resource,
                networkMonitor = provide(NetworkMonitor::class.java),
                logoConfig = provide(LogoConfig::class.java)
            )
        }
    }
}

/**
 * Like the other providers, it resolves through the registering module at invoke time. It also
 * reads that module's diScope to tell the service which scope it belongs to.
 */
internal class FeedWebSocketServiceProvider(private val module: DiModule) : (ParametersHolder) -> FeedWebSocketService {
    override fun invoke(parameters: ParametersHolder): FeedWebSocketService = with(module) {
        // diScope must be non-null when this runs, or the !! throws a NullPointerException. The
        // qualified provide returns the "WebSocket" logger from FeedWebSocketLoggerProvider rather
        // than the unqualified global one.
        FeedWebSocketService(
            parentScopeId = diScope!!.scopeId,
            networkMonitor = provide(NetworkMonitor::class.java),
            logger = provide<FeedLogger>(qualifier = "FEED_WEB_SOCKET_LOGGER_QUALIFIER")
        )
    }
}
