package com.valvivel.model;

/**
 * A row of the home list: an ad when adModel is set, otherwise an enterprise.
 */
public class MainModel {
    private int type;
    private AdModel adModel;
    private EprModel eprModel;
    private String bordcolor;

    public void setType(int type) {
        this.type = type;
    }

    public AdModel getAdModel() {
        return adModel;
    }

    public void setAdModel(AdModel adModel) {
        this.adModel = adModel;
    }

    public EprModel getEprModel() {
        return eprModel;
    }

    public void setEprModel(EprModel eprModel) {
        this.eprModel = eprModel;
    }

    public String getBordcolor() {
        return bordcolor;
    }

    public void setBordcolor(String bordcolor) {
        this.bordcolor = bordcolor;
    }
}
