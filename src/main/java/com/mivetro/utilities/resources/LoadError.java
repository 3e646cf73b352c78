/*
 * Failure kinds passed to download listeners when a load fails.
 */
package com.mivetro.utilities.resources;

public enum LoadError
{
    ErrorNone,
    ErrorConnection,
    ErrorNoFreeSpace,
}
