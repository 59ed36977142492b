package com.meituan.android.common.locate;

/**
 * Extra settings a caller may hand to LocationLoaderFactory along with the load strategy.
 */
public class LoadConfig {
}
