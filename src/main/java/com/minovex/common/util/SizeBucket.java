/*
 * Rounds a size down into one of four buckets: 900 gives 1024, 700 gives 768, 400 gives 512 and
 * 100 gives 256.
 */
package com.minovex.common.util;

/**
 * 分桶的策略，将不同size不同，但相近的尺寸规定到某些固定值。
 */
public class SizeBucket {
	public static int bucketSize(int imgSize) {
		if (imgSize >= 896) {
			return 1024;
		} else if (imgSize >= 640) {
			return 768;
		} else if (imgSize >= 348) {
			return 512;
		} else {
			return 256;
		}
	}


}
