/*
 * Keeps returned byte arrays for reuse within a total byte budget. Every pooled array is in two
 * lists at once: one in return order for eviction, and one sorted by length for best-fit lookup.
 * getBuf, returnBuf and trimToSize keep both lists and currentSize in step under the instance
 * lock.
 */
package com.ralsadex.push.android.service.network;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.LinkedList;
import java.util.List;

public final class ByteArrayPool {
	protected static final Comparator<byte[]> comparator = new ByteArrayLengthComparator();

	/**
	 * 对可用的buffer进行LRU排序
	 */
	private List<byte[]> lruBuffers = new LinkedList<byte[]>();

	/**
	 * 按照数组的长度对可用的buffer进行排序
	 */
	private List<byte[]> sizedBuffers = new ArrayList<byte[]>(64);

	private int currentSize = 0;

	private final int sizeLimit;

	public ByteArrayPool(int sizeLimit) {
		this.sizeLimit = sizeLimit;
	}

	/**
	 * 获取可容纳len长度的buffer
	 * <p>如果没有现成的buffer，将自动创建一个</p>
	 */
	public final synchronized byte[] getBuf(int len) {
		// sizedBuffers is in ascending order, so the first match is the smallest array that fits,
		// and the caller may get an array longer than len.
		for (int i = 0; i < sizedBuffers.size(); i++) {
			byte[] buf = sizedBuffers.get(i);
			if (buf.length >= len) {
				currentSize -= buf.length;
				sizedBuffers.remove(i);
				lruBuffers.remove(buf);
				return buf;
			}
		}
		return new byte[len];
	}

	/**
	 * 归还buffer到pool中
	 */
	public final synchronized void returnBuf(byte[] buf) {
		// An array larger than the whole budget is dropped, since it could never stay within
		// sizeLimit.
		if (buf == null || buf.length > sizeLimit) {
			return;
		}
		lruBuffers.add(buf);
		int pos = Collections.binarySearch(sizedBuffers, buf, comparator);
		if (pos < 0) {
			// A negative result encodes the insertion point as -(point)-1; for example -3 means
			// insert at index 2, which keeps the list sorted.
			pos = -pos - 1;
		}
		sizedBuffers.add(pos, buf);
		currentSize += buf.length;
		trimToSize();
	}

	/**
	 * 删除最早进入pool的buffer
	 */
	private synchronized void trimToSize() {
		// Eviction follows return order, not size; e.g. with a 4096 limit holding two 1024 arrays,
		// returning a 3000 array makes 5048, so the first 1024 goes and 4024 remain.
		while (currentSize > sizeLimit) {
			byte[] oldest = lruBuffers.remove(0);
			sizedBuffers.remove(oldest);
			currentSize -= oldest.length;
		}
	}
}
