/*
 * Serializable holder for a place name and its latitude and longitude, filled through setters and
 * sent to LocationMapActivity as an intent extra. Unset coordinates stay 0.0 and an unset name
 * stays null.
 */
package com.sankuai.xmpp.message.location;

import java.io.Serializable;

public class PositionInfo implements Serializable {

    private String name;
    private double latitude;
    private double longitude;

    public String getName() {
        return this.name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public double getLatitude() {
        return this.latitude;
    }

    public void setLatitude(double latitude) {
        this.latitude = latitude;
    }

    public double getLongitude() {
        return this.longitude;
    }

    public void setLongitude(double longitude) {
        this.longitude = longitude;
    }
}
