// Stand-in for the Alibaba OSS Android SDK (old com.alibaba.sdk.android.oss API), NOT the real
// SDK: only the members the app calls, plus the getters OSSData reads.
package com.alibaba.sdk.android.oss;

import android.content.Context;

import com.alibaba.sdk.android.oss.model.AccessControlList;
import com.alibaba.sdk.android.oss.model.ClientConfiguration;
import com.alibaba.sdk.android.oss.model.TokenGenerator;
import com.alibaba.sdk.android.oss.storage.OSSBucket;
import com.alibaba.sdk.android.oss.storage.OSSData;

/**
 * Global settings for uploads: signer, host ("host:port") and connection settings.
 */
public class OSSService {

	private volatile Context applicationContext;
	private volatile TokenGenerator tokenGenerator;
	private volatile AccessControlList acl;
	private volatile String hostId;
	private volatile ClientConfiguration clientConfiguration = new ClientConfiguration();

	OSSService() {
	}

	public void setApplicationContext(Context context) {
		this.applicationContext = context;
	}

	public void setGlobalDefaultTokenGenerator(TokenGenerator tokenGenerator) {
		this.tokenGenerator = tokenGenerator;
	}

	public void setGlobalDefaultACL(AccessControlList acl) {
		this.acl = acl;
	}

	public void setGlobalDefaultHostId(String hostId) {
		this.hostId = hostId;
	}

	public void setClientConfiguration(ClientConfiguration conf) {
		this.clientConfiguration = conf;
	}

	public OSSBucket getOssBucket(String bucketName) {
		return new OSSBucket(bucketName);
	}

	public OSSData getOssData(OSSBucket bucket, String objectKey) {
		return new OSSData(this, bucket, objectKey);
	}

	public Context getApplicationContext() {
		return applicationContext;
	}

	public TokenGenerator getGlobalDefaultTokenGenerator() {
		return tokenGenerator;
	}

	public AccessControlList getGlobalDefaultACL() {
		return acl;
	}

	public String getGlobalDefaultHostId() {
		return hostId;
	}

	public ClientConfiguration getClientConfiguration() {
		return clientConfiguration;
	}
}
