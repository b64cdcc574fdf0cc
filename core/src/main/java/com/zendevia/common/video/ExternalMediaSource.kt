package com.zendevia.common.video

enum class ExternalMediaSource {
    INSTAGRAM,
    TIKTOK,
    YOUTUBE,
    UNKNOWN;

    companion object {
        /** Matches the name regardless of case; any other value is UNKNOWN. */
        fun fromString(value: String?): ExternalMediaSource =
            entries.firstOrNull { it.name.equals(value?.trim(), ignoreCase = true) } ?: UNKNOWN
    }
}
