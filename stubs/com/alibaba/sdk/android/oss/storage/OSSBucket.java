// Stand-in for the Alibaba OSS Android SDK (old com.alibaba.sdk.android.oss API), NOT the real
// SDK: only the members the app calls.
package com.alibaba.sdk.android.oss.storage;

public class OSSBucket {

	private final String bucketName;

	public OSSBucket(String bucketName) {
		this.bucketName = bucketName;
	}

	public String getBucketName() {
		return bucketName;
	}
}
