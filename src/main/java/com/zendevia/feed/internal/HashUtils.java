/*
 * Combines a string's hash code with an offset and a multiplier, with integer overflow wrapping.
 */
package com.zendevia.feed.internal;

public abstract class HashUtils {
    public static int combineHash(String str, int i, int i2) {
        return (i + str.hashCode()) * i2;
    }
}
