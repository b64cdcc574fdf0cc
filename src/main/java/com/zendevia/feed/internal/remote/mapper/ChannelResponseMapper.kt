package com.zendevia.feed.internal.remote.mapper

/**
 * MoneyMapper's currency code mapper. MoneyMapper translates the codes itself, so nothing is called
 * on it.
 */
internal class ChannelResponseMapper
