/*
 * Holds the small-smiley grid settings. A non-positive lines or columns value falls back to 3
 * lines or 7 columns in SmallSmileysPanel.
 */
package com.sankuai.xm.chatkit.panel;

public class SmileyStyle {
    public int lines;
    public int columns;
    public boolean showDeleteButton = true;
}
