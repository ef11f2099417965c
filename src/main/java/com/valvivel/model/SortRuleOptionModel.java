package com.valvivel.model;

/**
 * An option of a sort rule; id is sent as orderoption.
 */
public class SortRuleOptionModel {
    private int id;
    private String name;

    public int getId() {
        return id;
    }

    public String getName() {
        return name;
    }
}
