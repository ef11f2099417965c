// Replacement for TinyPinyin (not served by the registry): a word list with fixed readings.
package com.github.promeg.pinyinhelper;

import java.util.Set;

public interface PinyinDict {

    /** The words this dictionary knows. */
    Set<String> words();

    /** Upper-case pinyin of each character of a word from words(). */
    String[] toPinyin(String word);
}
