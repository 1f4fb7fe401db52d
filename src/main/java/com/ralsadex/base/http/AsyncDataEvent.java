/*
 * Empty class with no fields or methods; it holds no data of its own.
 */
package com.ralsadex.base.http;

public class AsyncDataEvent {
}
