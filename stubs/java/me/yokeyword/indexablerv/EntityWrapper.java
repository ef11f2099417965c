// Replacement for indexablerecyclerview (not served by the registry): one row of IndexableLayout, an
// index title (data == null) or an entity under its index.
package me.yokeyword.indexablerv;

public class EntityWrapper<T> {
    final String index;
    final String indexTitle;
    final T data;
    /** Position in the list given to setDatas, -1 for title and header rows. */
    final int originalPosition;

    EntityWrapper(String index, String indexTitle, T data, int originalPosition) {
        this.index = index;
        this.indexTitle = indexTitle;
        this.data = data;
        this.originalPosition = originalPosition;
    }

    public T getData() {
        return data;
    }

    public boolean isTitle() {
        return data == null;
    }
}
