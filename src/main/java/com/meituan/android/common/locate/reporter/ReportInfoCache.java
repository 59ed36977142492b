package com.meituan.android.common.locate.reporter;

/**
 * Report state handed to the collector jar, which keeps it (serialized as JSON) between runs.
 */
public class ReportInfoCache {
}
