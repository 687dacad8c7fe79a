/*
 * Holds a device position with address and device ID; as the field names carry no @SerializedName,
 * Gson writes them as the keys Address, Longitude, Latitude and DeviceID.
 */
package com.torbelor.njmotecpark.model;

import com.google.gson.annotations.Expose;

public class LocationModel {
    @Expose
    private String Address;
    @Expose
    private double Longitude;
    @Expose
    private double Latitude;
    @Expose
    private String DeviceID;

    /**
     * Argument order is longitude before latitude; both are doubles, so swapping them at a call
     * site compiles but stores each value in the other field.
     */
    public LocationModel(String address, double longitude, double latitude, String deviceId) {
        Address = address;
        Longitude = longitude;
        Latitude = latitude;
        DeviceID = deviceId;
    }

    public String getAddress() {
        return Address;
    }

    public void setAddress(String address) {
        Address = address;
    }

    public double getLongitude() {
        return Longitude;
    }

    public void setLongitude(double longitude) {
        Longitude = longitude;
    }

    public double getLatitude() {
        return Latitude;
    }

    public void setLatitude(double latitude) {
        Latitude = latitude;
    }

    public String getDeviceID() {
        return DeviceID;
    }

    public void setDeviceID(String deviceId) {
        DeviceID = deviceId;
    }
}
