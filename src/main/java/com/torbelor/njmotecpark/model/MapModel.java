package com.torbelor.njmotecpark.model;

import com.google.gson.annotations.Expose;

/**
 * A place the page asks to open in a map app (bridge action gotoMap). Field names match the JSON
 * keys.
 */
public class MapModel {
    @Expose
    public String Name;
    @Expose
    public String Address;
    @Expose
    public double Latitude;
    @Expose
    public double Longitude;
}
