/*
 * Remote badge kinds; AD is the only value defined.
 */
package com.zendevia.feed.internal.remote.model

internal enum class BadgeRemoteModel {
    AD
}
