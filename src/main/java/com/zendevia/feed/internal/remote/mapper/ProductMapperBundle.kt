package com.zendevia.feed.internal.remote.mapper

/**
 * Wraps one ProductMapper; FeedItemMappers holds it as keyMomentMapper.
 */
internal class ProductMapperBundle(val productMapper: ProductMapper)
