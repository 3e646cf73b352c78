/*
 * Holds the SDK version string in a mutable public static field.
 */
package com.mivetro.profiling.utilities;

public class SDKVersionProfiling {
    public static String VERSION = "1.1.1";
}
