/*
 * Fixed values for a release, non-debug build of the formal environment, with version code 1,
 * version name 1.0 and the build switch off. As static final primitives and strings they are
 * compile-time constants, copied into the code that reads them.
 */
package com.welretra.uikit;

/**
 * 描述当前构建变体配置内容。
 */
public final class AppBuildConfig {

    /**
     * debug版本的标记为真。
     */
    public static final boolean DEBUG = false;

    /**
     * gradle配置中的构建类型
     */
    public static final String BUILD_TYPE = "release";

    /**
     * 与此构建变体关联的口味名称
     */
    public static final String FLAVOR_NAME = "exampleFormal";

    /**
     * 版本号
     */
    public static final int VERSION_CODE = 1;

    /**
     * 在构建版本变体时使用的应用程序packageid
     */
    @Deprecated
    public static final String APPLICATION_ID_LEGACY = "com.example.uikit";
    public static final String APPLICATION_ID = "com.example.uikit";

    /**
     * 版本名称
     */
    public static final String VERSION_NAME = "1.0";

    public static final String PRODUCT_NAME = "example";

    /**
     * 构建环境
     */
    public static final String ENVIRONMENT = "formal";

    /**
     * 构建开关
     */
    public static final boolean FLAG_ENABLED = false;
}
