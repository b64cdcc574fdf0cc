package com.zendevia.feed.internal.remote.mapper

/**
 * The provider mapper held by LivestreamProviderMapperHolder. FeedElementMapper maps the provider
 * itself, so nothing is called on it.
 */
internal class LivestreamProviderMapper
