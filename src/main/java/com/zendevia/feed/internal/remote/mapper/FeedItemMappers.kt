package com.zendevia.feed.internal.remote.mapper

/**
 * Mappers for feed items; keyMomentMapper is a ProductMapperBundle wrapping an ItemMapper.
 */
internal class FeedItemMappers(
    val productMapper: ItemMapper,
    val livestreamProviderInfoMapper: LivestreamProviderMapperHolder,
    val livestreamReplayMapper: LivestreamReplayMapper,
    val livestreamStatusMapper: LivestreamStatusMapper,
    val videoMapper: ResponseMapper,
    val subtitleMapper: SubtitleMapper,
    val keyMomentMapper: ProductMapperBundle
)
