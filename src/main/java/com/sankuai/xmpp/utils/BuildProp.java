/*
 * Loads the system build.prop file into a Properties object on each load() call and answers key
 * lookups from it. A key that is absent, or a file that could not be read, gives the caller's
 * default.
 */
package com.sankuai.xmpp.utils;

import android.os.Environment;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.Properties;

import unnamed.StreamUtils;

class BuildProp {

    private final Properties props;

    private BuildProp() {
        props = new Properties();
        FileInputStream is = null;
        try {
            is = new FileInputStream(new File(Environment.getRootDirectory(), "build.prop"));
            props.load(is);

        } catch (IOException e) {
        } finally {
            StreamUtils.closeQuietly(is);
        }
    }

    public String getProperty(String key, String defaultValue) {
        return props.getProperty(key, defaultValue);
    }

    public static BuildProp load() {
        return new BuildProp();
    }
}
