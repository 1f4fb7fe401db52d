/*
 * Empty callback type; HttpRequestTask keeps one given at construction.
 */
package com.ralsadex.account.sdk;

public interface ResponseListener {
}
