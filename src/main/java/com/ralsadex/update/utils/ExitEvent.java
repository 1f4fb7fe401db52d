/*
 * Carries an exit cause in a public int that starts at 0, the same value as EE_NORMAL.
 */
package com.ralsadex.update.utils;

public class ExitEvent {
    public static final int EE_NORMAL = 0;
    public static final int EE_REJECT_UPGRADE = 1;
    public int exitCause;
}
