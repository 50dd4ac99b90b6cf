// Stand-in for the Alibaba OSS Android SDK (old com.alibaba.sdk.android.oss API), NOT the real
// SDK: only the members the app calls.
package com.alibaba.sdk.android.oss.model;

public class OSSException extends Exception {

	private static final long serialVersionUID = 1L;

	public OSSException(String message) {
		super(message);
	}

	public OSSException(String message, Throwable cause) {
		super(message, cause);
	}
}
