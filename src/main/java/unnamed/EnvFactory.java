/*
 * Holds one process-wide EnvConfig in a static field. setEnvType replaces it with the config for
 * the given environment, and getEnv returns it, creating the release config on first use if
 * setEnvType has not run.
 */
package unnamed;

public class EnvFactory {

    private static EnvConfig config = null;

    /**
     * 创建环境
     *
     * @param type 环境类型
     */
    public static void setEnvType(EnvType type) {
        // An enum switch on a null type throws NullPointerException, which leaves the previous
        // config in place.
        switch (type) {
            case ENV_RELEASE: // release环境
                config = new ReleaseEnvConfig();
                break;
            case ENV_STAGING: // staging环境
                config = new StagingEnvConfig();
                break;
            case ENV_DEVELOP:   // 本地
                config = new DevelopEnvConfig();
                break;
            default:
                config = new ReleaseEnvConfig();    // 默认release环境
                break;
        }
    }

    /**
     * 当前环境的配置参数
     *
     * @return 环境配置
     */
    public static final EnvConfig getEnv() {
        if (config == null) {
            ProtoLog.info("PackageEnvFactory no initPackageEnv,now use default env : release");
            config = new ReleaseEnvConfig();
        }
        return config;
    }
}
