/*
 * Request description answered in JSON that also posts byte-array entities.
 */
package com.ralsadex.update.http;

public interface PostJsonProvider extends JsonProvider, Postable{
}
