/*
 * Wraps a single LivestreamProviderMapper, which FeedItemMappers holds as
 * livestreamProviderInfoMapper.
 */
package com.zendevia.feed.internal.remote.mapper

internal class LivestreamProviderMapperHolder(val livestreamProviderMapper: LivestreamProviderMapper)
