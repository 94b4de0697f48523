/*
 * Immutable holder for one saved place: a display name, an address and its coordinates.
 */
package com.example.eltaxi;

/**
 * One saved place in the booking screen's list.
 */
public class Modelsearch {
    /**
     * The coordinates are stored as strings, and Adaptersearch parses them to doubles on tap.
     */
    private final String name, address, lat, lng;

    public Modelsearch(String name, String address, String lat, String lng) {
        this.name = name;
        this.address = address;
        this.lat = lat;
        this.lng = lng;
    }

    public String getName() {
        return name;
    }

    public String getAddress() {
        return address;
    }

    public String getLat() {
        return lat;
    }

    public String getLng() {
        return lng;
    }
}
