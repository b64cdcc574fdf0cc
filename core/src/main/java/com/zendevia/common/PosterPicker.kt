package com.zendevia.common

import com.zendevia.common.video.VideoPoster
import kotlin.math.abs

/**
 * The posters ordered for display: the one closest to the portrait 9:16 frame first, posters of
 * equally close shape in their given order. Posters without a URL are left out; when none is left,
 * the list holds one poster made from [fallbackUrl].
 */
fun List<VideoPoster>.pickPosterList(fallbackUrl: String): List<VideoPoster> =
    filter { it.url.isNotBlank() }
        .sortedBy { abs(it.aspectRatio - VideoPoster.PORTRAIT_ASPECT_RATIO) }
        .ifEmpty { listOf(VideoPoster(id = null, format = null, url = fallbackUrl)) }

/**
 * The poster to show: the first of [pickPosterList].
 */
fun List<VideoPoster>.pickPoster(fallbackUrl: String): VideoPoster = pickPosterList(fallbackUrl).first()
