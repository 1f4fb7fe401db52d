/*
 * Empty marker type for results passed between the processor and requests.
 */
package com.ralsadex.push.android.service;

public interface Packet2 {
}
