package com.zendevia.feed.internal.remote.mapper

/*
 * The two parts name the same mappers differently: Di.kt uses the first name of each pair, the
 * mappers themselves the second. Each pair is one class.
 */

internal typealias ElementMapper = FeedElementMapper
internal typealias ResponseMapper = VideoMapper
internal typealias ItemMapper = ProductMapper
internal typealias LivestreamMapper = FeedItemMappers
internal typealias MetadataMapper = VideoPosterMapper
internal typealias AdMapper = CallToActionMapper
internal typealias InteractionMapper = PollOptionDependencies
internal typealias ItemListMapper = ProductUnitMapper
internal typealias ImageMapper = ProductImageMapper
