package cn.com.mitano.vfilm.xh_zgwdy.client;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class BuildConfig {
    public final static boolean DEBUG = true;
}
