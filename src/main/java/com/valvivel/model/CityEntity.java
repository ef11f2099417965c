package com.valvivel.model;

import me.yokeyword.indexablerv.IndexableEntity;

/**
 * A city of MGetCities, indexed by the pinyin of its name. url is the city's service URL and
 * hotflag 1 lists it under the hot cities.
 */
public class CityEntity implements IndexableEntity {
    private String name;
    private String url;
    private int hotflag;
    private int position;
    private String pinyin;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public int getHotflag() {
        return hotflag;
    }

    public void setPosition(int position) {
        this.position = position;
    }

    @Override
    public String getFieldIndexBy() {
        return name;
    }

    @Override
    public void setFieldIndexBy(String indexField) {
        this.name = indexField;
    }

    @Override
    public void setFieldPinyinIndexBy(String pinyin) {
        this.pinyin = pinyin;
    }
}
