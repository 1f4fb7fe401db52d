/*
 * A ByteArrayOutputStream whose backing array is borrowed from a ByteArrayPool and given back when
 * the stream grows or closes. To grow, it takes a bigger pool array, copies the written bytes and
 * returns the old array. toByteArray copies the data out, and close must come last because it
 * hands the array back.
 */
package com.ralsadex.push.android.service.network;

import java.io.ByteArrayOutputStream;
import java.io.IOException;

/**
 * Memory Pool不断分配和回收内存，由于同步，可以保证线程安全地操作buffer；
 * 所以Memory Pool对针对字节数组进行分配，使用起来就和ByteArrayOutputStream一样； 大体上，pool在ByteArrayOutputStream
 * 和consumer之间引入了一层，避免了内存上反复的开辟和释放。
 * 
 */
public final class PooledByteArrayOutputStream extends ByteArrayOutputStream {

	private final ByteArrayPool pool;

	public PooledByteArrayOutputStream(ByteArrayPool pool, int size) {
		this.pool = pool;
		// The size is at least 256 bytes, which also covers an unknown length of -1 from the
		// caller.
		buf = pool.getBuf(Math.max(size, 256));
	}

	@Override
	public final void close() {
		pool.returnBuf(buf);
		// Nulled so that a later finalize passes null to returnBuf, which ignores it, and the same
		// array is not pooled twice.
		buf = null;
		try {
			super.close();
		} catch (IOException e) {
			// ByteArrayOutputStream.close() never throws
		}
	}

	/**
	 * Ensure that Pool can clean up even if a developer doesn't explicitly call
	 * close().
	 */
	@Override
	public final void finalize() {
		pool.returnBuf(buf);
	}

	/**
	 * 如果buf当前的容量不满足需求，调整buf的容量
	 * @param minCapacity 至少需求的字节数量
	 */
	private void ensureCapacity(int minCapacity) {
		// minCapacity counts only the new bytes, so the need is count + minCapacity; e.g. count
		// 200 in a 256 array, writing 100, needs 300 and asks the pool for 600. Since space is
		// ensured first, the parent write never grows the array itself.
		if (count + minCapacity > buf.length) {
			byte[] newbuf = pool.getBuf((count + minCapacity) * 2);
			System.arraycopy(buf, 0, newbuf, 0, count);
			pool.returnBuf(buf);
			buf = newbuf;
		}
	}

	/**
	 * Writes len bytes of the buffer, starting at offset, to this stream.
	 * 
	 * @param buffer
	 *            the buffer to be written
	 * @param offset
	 *            the start position
	 * @param len
	 *            the number of bytes to write
	 */
	@Override
	public final synchronized void write(byte[] buffer, int offset, int len) {
		ensureCapacity(len);
		super.write(buffer, offset, len);
	}

	/**
	 * 写入一个byte
	 * 
	 * @param oneByte
	 */
	@Override
	public final synchronized void write(int oneByte) {
		ensureCapacity(1);
		super.write(oneByte);
	}
}
