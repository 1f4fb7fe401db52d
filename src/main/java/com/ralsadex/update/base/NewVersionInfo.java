/*
 * Holds one available app update: server-supplied identity and description fields plus local
 * download and confirmation state. Equality and hashing use only package name, version code,
 * version name and download URL, so refreshed metadata for the same release compares equal. copy
 * moves just the local state between instances. The record round-trips through a byte stream via
 * IOUtils in a fixed field order, and readFromParcel builds an instance from a Parcel reading the
 * fields in the same sequence.
 */
package com.ralsadex.update.base;

import android.os.Parcel;
import android.os.Parcelable;

import com.ralsadex.framework.util.IOUtils;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.Serializable;

public class NewVersionInfo implements Serializable {
	public String packageName;

	public String sizeInByte;

	public String downloadUrl;

	public String description;

	public String versionName;

	public int versionCode;

	/**
	 * Values stored in updateMode.
	 */
	public final static int UPDATE_MODE_ASK = 0;

	public final static int UPDATE_MODE_FORCE = 1;

	public final static int UPDATE_MODE_AUTO = 2;

	public int updateMode;

	public String apkPath;

	public long totalSize;

	public long currentSize;

	public int progress;

	public int lastConfirmStatus;

	public long lastConfirmTimestamp;

	/**
	 * Leaves identity, description and updateMode untouched and copies only path, sizes, progress
	 * and confirmation fields; a null source does nothing.
	 */
	public void copy(NewVersionInfo src) {
		if (src == null)
			return;
		this.apkPath = src.apkPath;
		this.totalSize = src.totalSize;
		this.currentSize = src.currentSize;
		this.progress = src.progress;
		this.lastConfirmStatus = src.lastConfirmStatus;
		this.lastConfirmTimestamp = src.lastConfirmTimestamp;
	}

	/**
	 * Combines exactly the four fields equals compares, so equal objects hash alike; a null field
	 * contributes 0.
	 */
	@Override
	public int hashCode() {
		final int prime = 31;
		int result = 1;
		result = prime * result
				+ ((downloadUrl == null) ? 0 : downloadUrl.hashCode());
		result = prime * result
				+ ((packageName == null) ? 0 : packageName.hashCode());
		result = prime * result + versionCode;
		result = prime * result
				+ ((versionName == null) ? 0 : versionName.hashCode());
		return result;
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		if (obj == null)
			return false;
		if (getClass() != obj.getClass())
			return false;
		NewVersionInfo other = (NewVersionInfo) obj;
		if (packageName == null) {
			if (other.packageName != null)
				return false;
		} else if (!packageName.equals(other.packageName))
			return false;
		if (versionCode != other.versionCode)
			return false;
		if (versionName == null) {
			if (other.versionName != null)
				return false;
		} else if (!versionName.equals(other.versionName))
			return false;
		if (downloadUrl == null) {
			if (other.downloadUrl != null)
				return false;
		} else if (!downloadUrl.equals(other.downloadUrl))
			return false;
		return true;
	}

	/**
	 * Reads fields in exactly the order writeTo writes them; reordering either method breaks data
	 * already stored in this format.
	 */
	void readFrom(InputStream in) throws IOException {
		this.packageName = IOUtils.readCString(in, "utf-8");
		this.sizeInByte = IOUtils.readCString(in, "utf-8");
		this.downloadUrl = IOUtils.readCString(in, "utf-8");
		this.description = IOUtils.readCString(in, "utf-8");
		this.versionName = IOUtils.readCString(in, "utf-8");
		this.versionCode = (int) IOUtils.readInt(in, true);
		this.updateMode = (int) IOUtils.readInt(in, true);
		this.apkPath = IOUtils.readCString(in, "utf-8");

		// Size fields are read with readInt although they are held as longs, matching the writeInt
		// calls in writeTo.
		this.totalSize = IOUtils.readInt(in, true);
		this.currentSize = IOUtils.readInt(in, true);
		this.progress = IOUtils.readShort(in, true);
		this.lastConfirmStatus = IOUtils.readShort(in, true);
		// Only the timestamp uses an explicit 8-byte width.
		this.lastConfirmTimestamp = IOUtils.readNumber(in, 8, true);
	}

	void writeTo(OutputStream out) throws IOException {
		IOUtils.writeCString(out, this.packageName, "utf-8");
		IOUtils.writeCString(out, this.sizeInByte, "utf-8");
		IOUtils.writeCString(out, this.downloadUrl, "utf-8");
		IOUtils.writeCString(out, this.description, "utf-8");
		IOUtils.writeCString(out, this.versionName, "utf-8");
		IOUtils.writeInt(out, this.versionCode, true);
		IOUtils.writeInt(out, this.updateMode, true);
		IOUtils.writeCString(out, this.apkPath, "utf-8");

		IOUtils.writeInt(out, this.totalSize, true);
		IOUtils.writeInt(out, this.currentSize, true);
		IOUtils.writeShort(out, this.progress, true);
		IOUtils.writeShort(out, this.lastConfirmStatus, true);
		IOUtils.writeNumber(out, this.lastConfirmTimestamp, 8, true);
	}

	/**
	 * Delegates to readFromParcel, so parcels must carry the fields in the order that method reads
	 * them.
	 */
	public static final Parcelable.Creator<NewVersionInfo> CREATOR = new Parcelable.Creator<NewVersionInfo>() {

		@Override
		public NewVersionInfo createFromParcel(Parcel source) {
			return NewVersionInfo.readFromParcel(source);
		}

		@Override
		public NewVersionInfo[] newArray(int size) {
			return new NewVersionInfo[size];
		}
	};

	/**
	 * Strings come first, then versionCode and updateMode as ints, apkPath, and then sizes and
	 * timestamp as longs with progress and status as ints.
	 */
	public static NewVersionInfo readFromParcel(Parcel source) {
		NewVersionInfo vi = new NewVersionInfo();

		vi.packageName = source.readString();
		vi.sizeInByte = source.readString();
		vi.downloadUrl = source.readString();
		vi.description = source.readString();
		vi.versionName = source.readString();
		vi.versionCode = source.readInt();
		vi.updateMode = source.readInt();
		vi.apkPath = source.readString();

		vi.totalSize = source.readLong();
		vi.currentSize = source.readLong();
		vi.progress = source.readInt();
		vi.lastConfirmStatus = source.readInt();
		vi.lastConfirmTimestamp = source.readLong();

		return vi;
	}
}
