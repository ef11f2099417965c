package com.valvivel.model;

/**
 * An instrument reading ("datas" of MGetPtInstDataPub); q picks the colour (0, -1, -2, -3).
 */
public class InstModel {
    private String name;
    private String v;
    private int q;

    public String getName() {
        return name;
    }

    public String getV() {
        return v;
    }

    public int getQ() {
        return q;
    }
}
