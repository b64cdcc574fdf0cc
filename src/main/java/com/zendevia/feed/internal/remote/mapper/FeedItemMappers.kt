package com.zendevia.feed.internal.remote.mapper

/**
 * Mappers for feed items; keyMomentMapper is a ProductMapperBundle wrapping a ProductMapper.
 */
internal class FeedItemMappers(
    val productMapper: ProductMapper,
    val livestreamProviderInfoMapper: LivestreamProviderMapperHolder,
    val livestreamReplayMapper: LivestreamReplayMapper,
    val livestreamStatusMapper: LivestreamStatusMapper,
    val videoMapper: VideoMapper,
    val subtitleMapper: SubtitleMapper,
    val keyMomentMapper: ProductMapperBundle
)
