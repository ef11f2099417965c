package com.valvivel.model;

/**
 * A monitoring point of an enterprise ("pts"); its id is the ptid of the chart and instrument
 * queries.
 */
public class PtModel {
    private long id;

    public long getId() {
        return id;
    }
}
