package unnamed;

/**
 * Asks MicroAppConfigManager for the apps of the micro app market.
 */
public class GetMarketAppsEvent {
}
