/*
 * Stand-in for Google Play services' wearable Asset: a plain holder of the bytes.
 */
package com.google.android.gms.wearable;

public class Asset {
	private final byte[] iData;

	private Asset(byte[] data) { iData = data; }

	public static Asset createFromBytes(byte[] data) { return new Asset(data); }

	public byte[] getData() { return iData; }
}
