/*
 * The three environments EnvFactory can build a config for.
 */
package unnamed;

public enum EnvType {
    ENV_RELEASE,

    ENV_STAGING,

    ENV_DEVELOP
}
