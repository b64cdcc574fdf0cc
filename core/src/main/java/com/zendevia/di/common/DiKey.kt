package com.zendevia.di.common

/**
 * Identifies a binding: its type and a qualifier ("" for the plain binding of a type).
 */
data class DiKey<T>(val qualifier: String, val type: Class<T>)

fun <T> createKey(qualifier: String, type: Class<T>): DiKey<T> = DiKey(qualifier, type)
