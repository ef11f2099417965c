/*
 * Holds an enterprise's detail reply: six read-only text fields, plus the enterprise itself and
 * its first monitoring point, which are attached afterwards through the two setters.
 */
package com.valvivel.model;

/**
 * The detail of an enterprise (eprs[0] of MGetEprInfoPubII) with its EprModel and first point.
 */
public class EprInfoModel {
    private String addr;
    private String info;
    private String code1;
    private String code2;
    private String mp;
    private String lm;
    /**
     * Both links stay null until their setters run, so anyone reading a fresh object must expect
     * null here.
     */
    private EprModel eprModel;
    private PtModel ptModel;

    public String getAddr() {
        return addr;
    }

    public String getInfo() {
        return info;
    }

    public String getCode1() {
        return code1;
    }

    public String getCode2() {
        return code2;
    }

    public String getMp() {
        return mp;
    }

    public String getLm() {
        return lm;
    }

    public EprModel getEprModel() {
        return eprModel;
    }

    public void setEprModel(EprModel eprModel) {
        this.eprModel = eprModel;
    }

    public PtModel getPtModel() {
        return ptModel;
    }

    public void setPtModel(PtModel ptModel) {
        this.ptModel = ptModel;
    }
}
