/*
 * Pairs a failure category with the throwable behind it, so callers can react by type and still
 * log the cause; both are fixed at construction.
 */
package com.ralsadex.common.imageloader.core.assist;

/**
 * Why an image could not be loaded.
 */
public class FailReason {

	public enum FailType {
		/** The image could not be read from its source (network, file, assets ...). */
		IO_ERROR,
		/** The data was read but is not a decodable image. */
		DECODING_ERROR,
		/** Not enough memory to decode the image. */
		OUT_OF_MEMORY,
		/**
		 * Any failure that fits none of the types above.
		 */
		UNKNOWN
	}

	private final FailType type;

	private final Throwable cause;

	public FailReason(FailType type, Throwable cause) {
		this.type = type;
		this.cause = cause;
	}

	public FailType getType() {
		return type;
	}

	public Throwable getCause() {
		return cause;
	}
}
