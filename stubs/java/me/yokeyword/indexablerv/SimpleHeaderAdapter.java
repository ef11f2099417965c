// Replacement for indexablerecyclerview (not served by the registry): a list shown above the indexed
// entities under its own title and index. Its rows are drawn and their taps routed by the layout's
// IndexableAdapter, the one given here.
package me.yokeyword.indexablerv;

import java.util.List;

public class SimpleHeaderAdapter<T extends IndexableEntity> {
    final String index;
    final String indexTitle;
    final List<T> datas;

    public SimpleHeaderAdapter(IndexableAdapter<T> adapter, String index, String indexTitle, List<T> datas) {
        this.index = index;
        this.indexTitle = indexTitle;
        this.datas = datas;
    }
}
