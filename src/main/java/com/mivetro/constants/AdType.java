package com.mivetro.constants;

/**
 * Kinds of ads the SDK serves; the ordinal is sent to the server as adType
 */
public enum AdType {
    /**
     * Full screen video ad
     */
    Video
}
