/*
 * Keeps one links-and-setup reply as JSON text and answers every getter by reading keys from a
 * lazily parsed copy of it. setJsonObj stores the text and drops all cached views. After that,
 * obj() re-parses on first use, and the two list getters rebuild their lists from the parsed
 * arrays.
 */
package com.valvivel.model;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.google.gson.Gson;

import org.litepal.crud.DataSupport;

import java.util.ArrayList;
import java.util.List;

/**
 * The links and home/sort setup of MGetSysLinksPub. The reply is stored as its JSON text, and
 * the getters read from it, so a row loaded from the database answers like a fresh one.
 */
public class H5Model extends DataSupport {
    private String json;
    /**
     * Marked transient because these three are derived from json and are rebuilt on demand.
     */
    private transient JSONObject obj;
    private transient List<MainBtnModel> homebuttons;
    private transient List<SortRuleModel> sortrules;

    /**
     * Resetting all three caches is what makes the getters see the new reply; without it the lists
     * would keep the old entries.
     */
    public void setJsonObj(JSONObject jsonObj) {
        json = jsonObj.toJSONString();
        obj = null;
        homebuttons = null;
        sortrules = null;
    }

    private JSONObject obj() {
        if (obj == null) {
            // With no json stored yet, an empty object stands in: string getters return null,
            // getHomebuttonflag returns 0 and both lists come back empty.
            obj = json == null ? new JSONObject() : JSON.parseObject(json);
        }
        return obj;
    }

    private <T> List<T> list(String key, Class<T> clazz) {
        List<T> list = new ArrayList<>();
        JSONArray arr = obj().getJSONArray(key);
        Gson gson = new Gson();
        for (int i = 0; arr != null && i < arr.size(); i++) {
            // arr.getString(i) gives each element's JSON text, which Gson maps onto the element
            // class by field name; a missing or null key means the loop never runs and the list
            // stays empty.
            list.add(gson.fromJson(arr.getString(i), clazz));
        }
        return list;
    }

    public int getHomebuttonflag() {
        return obj().getIntValue("homebuttonflag");
    }

    public List<MainBtnModel> getHomebuttons() {
        if (homebuttons == null) {
            homebuttons = list("homebuttons", MainBtnModel.class);
        }
        return homebuttons;
    }

    public List<SortRuleModel> getSortrules() {
        if (sortrules == null) {
            sortrules = list("sortrules", SortRuleModel.class);
        }
        return sortrules;
    }

    public String getNews_url_policy() {
        return obj().getString("news_url_policy");
    }

    public String getNews_url_knowledge() {
        return obj().getString("news_url_knowledge");
    }

    public String getNews_url_dynamic() {
        return obj().getString("news_url_dynamic");
    }

    public String getComplainturl() {
        return obj().getString("complainturl");
    }

    public String getHotlinetel() {
        return obj().getString("hotlinetel");
    }

    public String getHotlineteltext() {
        return obj().getString("hotlineteltext");
    }

    public String getGlobalnewsurl() {
        return obj().getString("globalnewsurl");
    }

    public String getSuggestionurl() {
        return obj().getString("suggestionurl");
    }

    public String getSrvandppurl() {
        return obj().getString("srvandppurl");
    }

    public String getEprwqdetailurl() {
        return obj().getString("eprwqdetailurl");
    }

    public String getShareurl() {
        return obj().getString("shareurl");
    }
}
