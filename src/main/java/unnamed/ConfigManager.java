/*
 * Lazily created singleton that reads and sets the environment type by delegating to EnvFactory.
 * Both accessors are synchronized on the single instance.
 */
package unnamed;

/**
 * The config management system.
 */
public class ConfigManager {

    private static ConfigManager instance = null;
    private boolean inited = false;

    
    public static ConfigManager getInstance() {
        if (instance == null) {
            synchronized (ConfigManager.class) {
                // The null check is repeated inside the lock so that two threads passing the first
                // check together still create only one instance.
                if (instance == null) {
                    instance = new ConfigManager();
                }
            }
        }
        return instance;
    }

    private ConfigManager() {
    }


    public synchronized void setConfig(EnvType server) {
        EnvFactory.setEnvType(server);
    }

    public synchronized EnvType getConfig() {
        return EnvFactory.getEnv().getEnvType();
    }

}
