/*
 * Stores a snapshot of one visited enterprise as a LitePal row, keeping only what a history list
 * needs. Its field names and types match the same fields of EprModel, so each value can be carried
 * across with a getter and setter pair.
 */
package com.valvivel.model;

import org.litepal.crud.DataSupport;

/**
 * A browsing history entry: a snapshot of a visited enterprise, one row per eprid; id is the
 * row id.
 */
public class ScanHisModel extends DataSupport {
    /**
     * Has only a getter; an entry that has just been built and not yet saved reads 0.
     */
    private long id;
    private long eprid;
    private String name;
    private String memo;
    private double lat;
    private double lon;
    private float grade;
    /**
     * Text, like EprModel's imgid, not a number.
     */
    private String imgid;
    private String topen;
    private String tclose;
    /**
     * Kept as a float, the same type EprModel uses for wquality.
     */
    private float wquality;

    public long getId() {
        return id;
    }

    public long getEprid() {
        return eprid;
    }

    public void setEprid(long eprid) {
        this.eprid = eprid;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getMemo() {
        return memo;
    }

    public void setMemo(String memo) {
        this.memo = memo;
    }

    public double getLat() {
        return lat;
    }

    public void setLat(double lat) {
        this.lat = lat;
    }

    public double getLon() {
        return lon;
    }

    public void setLon(double lon) {
        this.lon = lon;
    }

    public float getGrade() {
        return grade;
    }

    public void setGrade(float grade) {
        this.grade = grade;
    }

    public String getImgid() {
        return imgid;
    }

    public void setImgid(String imgid) {
        this.imgid = imgid;
    }

    public String getTopen() {
        return topen;
    }

    public void setTopen(String topen) {
        this.topen = topen;
    }

    public String getTclose() {
        return tclose;
    }

    public void setTclose(String tclose) {
        this.tclose = tclose;
    }

    public float getWquality() {
        return wquality;
    }

    public void setWquality(float wquality) {
        this.wquality = wquality;
    }
}
