package com.valvivel.model;

/**
 * A rating tag of the rating setup; selected (1 = chosen) is local state.
 */
public class TagModel {
    private int id;
    private String name;
    private String fcolor;
    private int selected;

    public int getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getFcolor() {
        return fcolor;
    }

    public int getSelected() {
        return selected;
    }

    public void setSelected(int selected) {
        this.selected = selected;
    }
}
