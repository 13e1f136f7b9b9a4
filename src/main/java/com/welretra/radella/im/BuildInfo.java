/*
 * Static constants for the welretra release flavor: project, environment, build type, version,
 * flavor and application id values, plus boolean flags for logging, crash reporting and debug.
 */
package com.welretra.radella.im;

/**
 * Build configuration constants.
 */
public final class BuildInfo {
	/*
		PROJECT_NAME: 项目名称
		ENVIRONMENT：构建环境
		BUILD_TYPE：构建类型
		VERSION_NAME：versionName
		VERSION_CODE：versionCode
		FLAVOR：当前生成的组合名称
		 */
	public static final String PROJECT_NAME = "welretra";
	public static final String ENVIRONMENT = "formal";
	public static final boolean LOG_ENABLED = false;
	public static final boolean CRASH_REPORT_ENABLED = false;
	public static final boolean DEBUG = false;
	public static final String BUILD_TYPE = "release";
	public static final String VERSION_NAME = "";
	public static final int VERSION_CODE = -1;
	public static final String FLAVOR = "welretraFormal";
	public static final String APPLICATION_ID = "com.welretra.radella.im";
	/**
	 * Same value as APPLICATION_ID; any use of it draws a deprecation warning when compiled.
	 */
	@Deprecated
	public static final String LEGACY_APPLICATION_ID = "com.welretra.radella.im";
}
