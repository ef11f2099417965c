// Replacement for TinyPinyin's city lexicon (not served by the registry): the reading of city names
// whose characters have several readings, where pinyin4j's first reading would be wrong.
package com.github.promeg.tinypinyin.lexicons.android.cncity;

import android.content.Context;

import com.github.promeg.pinyinhelper.PinyinDict;

import java.util.HashMap;
import java.util.Map;
import java.util.Set;

public class CnCityDict implements PinyinDict {

    private static final String[] CITIES = {
            "重庆", "CHONG QING", "厦门", "XIA MEN", "长沙", "CHANG SHA", "长春", "CHANG CHUN",
            "长治", "CHANG ZHI", "蚌埠", "BENG BU", "六安", "LU AN", "六合", "LU HE",
            "成都", "CHENG DU", "都江堰", "DU JIANG YAN", "单县", "SHAN XIAN", "莘县", "SHEN XIAN",
            "番禺", "PAN YU", "泌阳", "BI YANG", "黄陂", "HUANG PI", "浚县", "XUN XIAN",
            "荥阳", "XING YANG", "铅山", "YAN SHAN", "涡阳", "GUO YANG"};

    private static CnCityDict instance;
    private final Map<String, String[]> words = new HashMap<>();

    private CnCityDict() {
        for (int i = 0; i < CITIES.length; i += 2) {
            words.put(CITIES[i], CITIES[i + 1].split(" "));
        }
    }

    /**
     * The context is ignored and only the short fixed table above is known, not the full city
     * lexicon the library loads.
     */
    public static synchronized CnCityDict getInstance(Context context) {
        if (instance == null) {
            instance = new CnCityDict();
        }
        return instance;
    }

    @Override
    public Set<String> words() {
        return words.keySet();
    }

    @Override
    public String[] toPinyin(String word) {
        return words.get(word);
    }
}
