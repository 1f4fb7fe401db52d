/*
 * Orders byte arrays by ascending length, so ByteArrayPool can keep its free list sorted and
 * binary-search it.
 */
package com.ralsadex.push.android.service.network;

import java.util.Comparator;

/**
 * 对字节数组进行排序，排序依据其内容的长度
 * 
 */
final class ByteArrayLengthComparator implements Comparator<byte[]> {

	@Override
	public final int compare(byte[] lhs, byte[] rhs) {
		// Lengths are never negative, so this subtraction cannot overflow.
		return lhs.length - rhs.length;
	}
}
