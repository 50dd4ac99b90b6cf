// Stand-in for the Alibaba OSS Android SDK (old com.alibaba.sdk.android.oss API), NOT the real
// SDK: only the members the app calls.
package com.alibaba.sdk.android.oss.model;

public enum AccessControlList {
	PRIVATE
}
