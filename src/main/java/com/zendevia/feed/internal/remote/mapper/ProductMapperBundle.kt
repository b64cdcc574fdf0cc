package com.zendevia.feed.internal.remote.mapper

/**
 * Wraps one ItemMapper; FeedItemMappers holds it as keyMomentMapper.
 */
internal class ProductMapperBundle(val productMapper: ItemMapper)
