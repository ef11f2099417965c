package com.valvivel.model;

import java.util.ArrayList;
import java.util.List;

/**
 * A sort rule of the map list; id is sent as orderflag.
 */
public class SortRuleModel {
    private int id;
    private String name;
    private List<SortRuleOptionModel> options = new ArrayList<>();

    public int getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public List<SortRuleOptionModel> getOptions() {
        return options;
    }
}
