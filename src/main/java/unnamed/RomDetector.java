package unnamed;

import android.os.Build;

import java.io.IOException;

public class RomDetector {

    public static boolean isMiui() {
        try {
            BuildProperties prop = BuildProperties.create();
            return  (prop.getProperty("ro.miui.ui.version.code", null) != null
                    || prop.getProperty("ro.miui.ui.version.name", null) != null
                    || prop.getProperty("ro.miui.internal.storage", null) != null);
        } catch (IOException e){
            return false;
        }
    }

    public static boolean isHuawei() {
        return "HUAWEI".equalsIgnoreCase(Build.MANUFACTURER);
    }
}
