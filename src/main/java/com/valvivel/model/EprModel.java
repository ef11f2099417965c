/*
 * Describes one enterprise as shown in lists and on the map, and is also a LitePal table class, so
 * the same type is saved and loaded. Most fields pair a getter and a setter; openflag, subdisid,
 * totalcap, passcap, iconid and gradeimgid have getters only, and images has no setter. Because it
 * is Serializable, the whole object can go through Java serialization, images and text lines
 * included, since ImageModel and InfoModel are Serializable too.
 */
package com.valvivel.model;

import org.litepal.crud.DataSupport;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * An enterprise (pool) of the lists and the map; saved rows are the favourites.
 * id is the server id after parsing and the row id after a database load; eprid always holds
 * the server id. minfos is built from the reply's "infos" strings.
 */
public class EprModel extends DataSupport implements Serializable {
    /**
     * Compare or look up enterprises by eprid, because the meaning of id changes between a parsed
     * object and one read back from the database.
     */
    private long id;
    private long eprid;
    private String name;
    private double lat;
    private double lon;
    private float grade;
    private int openflag;
    private String subdisid;
    private int flagId;
    private int totalcap;
    private float passcap;
    private String topen;
    private String tclose;
    private double distance;
    private String memo;
    /**
     * imgid is text while iconid and gradeimgid are numbers, so code that moves values between
     * them must convert.
     */
    private String imgid;
    private float wquality;
    private long iconid;
    private long gradeimgid;
    private String city;
    /**
     * getImages hands out this list itself, so callers that add to the returned list change this
     * object.
     */
    private List<ImageModel> images = new ArrayList<>();
    private List<InfoModel> minfos = new ArrayList<>();

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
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

    public int getOpenflag() {
        return openflag;
    }

    public String getSubdisid() {
        return subdisid;
    }

    public int getFlagId() {
        return flagId;
    }

    public void setFlagId(int flagId) {
        this.flagId = flagId;
    }

    public int getTotalcap() {
        return totalcap;
    }

    public float getPasscap() {
        return passcap;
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

    public double getDistance() {
        return distance;
    }

    public void setDistance(double distance) {
        this.distance = distance;
    }

    public String getMemo() {
        return memo;
    }

    public void setMemo(String memo) {
        this.memo = memo;
    }

    public String getImgid() {
        return imgid;
    }

    public void setImgid(String imgid) {
        this.imgid = imgid;
    }

    public float getWquality() {
        return wquality;
    }

    public void setWquality(float wquality) {
        this.wquality = wquality;
    }

    public long getIconid() {
        return iconid;
    }

    public long getGradeimgid() {
        return gradeimgid;
    }

    public String getCity() {
        return city;
    }

    public void setCity(String city) {
        this.city = city;
    }

    public List<ImageModel> getImages() {
        return images;
    }

    public List<InfoModel> getMinfos() {
        return minfos;
    }

    /**
     * Replaces the list reference rather than copying the entries, so later edits to the passed
     * list show here too.
     */
    public void setMinfos(List<InfoModel> minfos) {
        this.minfos = minfos;
    }
}
