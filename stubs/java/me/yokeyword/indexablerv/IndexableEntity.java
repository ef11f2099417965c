// Replacement for indexablerecyclerview (not served by the registry): an entity listed by IndexableLayout.
package me.yokeyword.indexablerv;

public interface IndexableEntity {

    /** The text the entity is indexed by (its pinyin gives the index letter). */
    String getFieldIndexBy();

    void setFieldIndexBy(String indexField);

    /** Receives the pinyin of getFieldIndexBy(), set when the layout sorts the entities. */
    void setFieldPinyinIndexBy(String pinyin);
}
