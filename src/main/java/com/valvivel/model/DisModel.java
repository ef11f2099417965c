package com.valvivel.model;

/**
 * A subdistrict of the map ("subdistricts" of MGetSysConfigPubII); disID "0" stands for all.
 * clat/clon 0 means no centre.
 */
public class DisModel {
    private String disID;
    private String disName;
    private double clat;
    private double clon;
    private double radius;

    public DisModel(String disID, String disName, double clon, double clat, double radius) {
        this.disID = disID;
        this.disName = disName;
        this.clon = clon;
        this.clat = clat;
        this.radius = radius;
    }

    public String getDisID() {
        return disID;
    }

    public String getDisName() {
        return disName;
    }

    public double getClat() {
        return clat;
    }

    public double getClon() {
        return clon;
    }

    public double getRadius() {
        return radius;
    }
}
