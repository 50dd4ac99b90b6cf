/*
 * Storage settings wrapper: a host, socket and connection timeouts, a maximum connection count and
 * a bucket name. The nested OSS class exposes them only through getters, with no setters or
 * constructors. Nothing in these classes assigns the fields, so they keep default values unless
 * filled from outside, for example by reflection. The outer error type starts at 0.
 */
package com.peltenor.bean;

public class GetOssEnvjsonbean {
	public int errortype=0;
	/**
	 * Private and reached only through get_oss.
	 */
	private OSS oss;
	public OSS get_oss()
	{
		return oss;
	};
	//OSS类
	public static class OSS
	{
          private String host;
          /**
           * The timeout units are not fixed by this class.
           */
          private int sock_timeout;
          private int conn_timeout;
          private int max_conn;
          private String bucket;
   
          public String get_host()
          {
        	  return host;
          }
          public int get_sock_timeout()
          {
        	  return sock_timeout;
          }
          public int get_conn_timeout()
          {
        	  return conn_timeout;
          }
          public int get_max_conn()
          {
        	  return max_conn;
          }
          public String getBucket()
          {
        	  return bucket;
          }
	};
	}
