/*
 * Null checks for arguments that fail with IllegalArgumentException instead of a later
 * NullPointerException.
 */
package com.ralsadex.account.sdk.network;

/**
 * Argument checks that throw IllegalArgumentException naming the argument.
 */
public final class ArgumentChecks {

    public static void checkNotNull(Object arg, String name) {
        if (arg == null) {
            throw new IllegalArgumentException("Argument '" + name + "' cannot be null");
        }
    }

    /**
     * The same check under a second name, producing the same message.
     */
    public static void notNull(Object arg, String name) {
        checkNotNull(arg, name);
    }
}
