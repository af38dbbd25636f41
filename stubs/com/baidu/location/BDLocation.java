package com.baidu.location;

/**
 * Stand-in for the Baidu location SDK's location fix: where, how accurate (metres) and, when
 * asked for, the address there (null when none was asked for or found).
 */
public class BDLocation {

    private final double latitude;
    private final double longitude;
    private final float radius;
    private final String address;

    BDLocation(double latitude, double longitude, float radius, String address) {
        this.latitude = latitude;
        this.longitude = longitude;
        this.radius = radius;
        this.address = address;
    }

    public double getLatitude() {
        return latitude;
    }

    public double getLongitude() {
        return longitude;
    }

    public float getRadius() {
        return radius;
    }

    public String getAddrStr() {
        return address;
    }

    public Address getAddress() {
        return new Address(address);
    }
}
