/*
 * Keys for panel plugins; PluginRegistry registers no item for WORK.
 */
package unnamed;

public enum PluginType {
    PHOTO, CAMERA, VEDIO, CALENDAR, LOCATION, VCARD, FILE, LINK, WORK;

}
