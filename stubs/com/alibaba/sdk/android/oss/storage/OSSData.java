// Stand-in for the Alibaba OSS Android SDK (old com.alibaba.sdk.android.oss API), NOT the real
// SDK: only the members the app calls. upload() PUTs to the local stand-in server.
package com.alibaba.sdk.android.oss.storage;

import com.alibaba.sdk.android.oss.OSSService;
import com.alibaba.sdk.android.oss.model.ClientConfiguration;
import com.alibaba.sdk.android.oss.model.OSSException;
import com.alibaba.sdk.android.oss.model.TokenGenerator;

import java.io.IOException;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

/**
 * One object (bucket + key) to upload.
 */
public class OSSData {

	private final OSSService service;
	private final OSSBucket bucket;
	private final String key;
	private byte[] data;
	private String contentType;

	public OSSData(OSSService service, OSSBucket bucket, String key) {
		this.service = service;
		this.bucket = bucket;
		this.key = key;
	}

	public void setData(byte[] data, String contentType) {
		this.data = data;
		this.contentType = contentType;
	}

	/**
	 * Signs "PUT" with the global token generator and PUTs the bytes to
	 * http://host/oss/bucket/key with Date, Content-Type and Authorization headers.
	 */
	public void upload() throws OSSException {
		if (data == null)
			throw new OSSException("no data to upload");
		String hostId = service.getGlobalDefaultHostId();
		if (hostId == null || hostId.length() == 0)
			throw new OSSException("no OSS host set");
		String bucketName = bucket == null ? null : bucket.getBucketName();
		if (bucketName == null)
			throw new OSSException("no bucket set");
		TokenGenerator generator = service.getGlobalDefaultTokenGenerator();
		if (generator == null)
			throw new OSSException("no token generator set");
		String type = contentType == null ? "" : contentType;

		SimpleDateFormat rfc1123 = new SimpleDateFormat("EEE, dd MMM yyyy HH:mm:ss 'GMT'", Locale.US);
		rfc1123.setTimeZone(TimeZone.getTimeZone("GMT"));
		String date = rfc1123.format(new Date());
		String resource = "/" + bucketName + "/" + key;
		String authorization = generator.generateToken("PUT", "", type, date, "", resource);
		if (authorization == null)
			throw new OSSException("no signature for " + resource);

		ClientConfiguration conf = service.getClientConfiguration();
		if (conf == null)
			conf = new ClientConfiguration();
		HttpURLConnection conn = null;
		try {
			// Unlike the real OSS service, which takes an object at /key on the bucket's own host
			// or at /bucket/key, this stub PUTs over plain HTTP to hostId under an extra /oss/
			// path segment, while the resource it signs stays /bucket/key.
			URL url = new URL("http://" + hostId + "/oss/" + bucketName + "/" + key);
			conn = (HttpURLConnection) url.openConnection();
			conn.setConnectTimeout(conf.getConnectTimeout());
			conn.setReadTimeout(conf.getSocketTimeout());
			conn.setRequestMethod("PUT");
			conn.setDoOutput(true);
			conn.setUseCaches(false);
			conn.setFixedLengthStreamingMode(data.length);
			conn.setRequestProperty("Date", date);
			conn.setRequestProperty("Content-Type", type);
			conn.setRequestProperty("Authorization", authorization);
			OutputStream out = conn.getOutputStream();
			try {
				out.write(data);
				out.flush();
			} finally {
				out.close();
			}
			int status = conn.getResponseCode();
			if (status < 200 || status >= 300)
				throw new OSSException("upload of " + resource + " failed: HTTP " + status
						+ " " + conn.getResponseMessage());
		} catch (IOException e) {
			throw new OSSException("upload of " + resource + " failed: " + e, e);
		} finally {
			if (conn != null)
				conn.disconnect();
		}
	}
}
