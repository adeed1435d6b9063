package com.velmerix.mothersday;

public final class BuildConfig {
	public final static boolean DEBUG = false;
}
