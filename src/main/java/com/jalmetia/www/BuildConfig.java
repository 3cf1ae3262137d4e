package com.jalmetia.www;

public final class BuildConfig {
	public static final boolean DEBUG = false;
	public static final String APPLICATION_ID = "com.jalmetia.www";
	public static final String BUILD_TYPE = "release";
	public static final int VERSION_CODE = 42800;
	public static final String VERSION_NAME = "4.2.8";
	public static final String WX_APP_ID = "YOUR_WX_APP_ID";
	public static final String[] UTSHooksClassArray = new String[]{};

}
