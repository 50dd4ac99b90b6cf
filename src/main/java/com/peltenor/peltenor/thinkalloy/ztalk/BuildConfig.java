package com.peltenor.peltenor.thinkalloy.ztalk;

public final class BuildConfig {
	public static final boolean DEBUG = true;
}
