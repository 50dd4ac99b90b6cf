// Stand-in for the Alibaba OSS Android SDK (old com.alibaba.sdk.android.oss API), NOT the real
// SDK: only the members the app calls.
package com.alibaba.sdk.android.oss.model;

/**
 * Signs a request: returns the Authorization value for the string built from these parts.
 */
public interface TokenGenerator {

	String generateToken(String httpMethod, String md5, String type, String date,
			String ossHeaders, String resource);
}
