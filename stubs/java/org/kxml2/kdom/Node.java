// Replacement (working) for kxml2's kdom Node: a list of typed children (text or elements),
// written from the callers in WebServiceImpl (SOAP header elements).
package org.kxml2.kdom;

import java.util.ArrayList;
import java.util.List;

public class Node {
    public static final int ELEMENT = 2;
    public static final int TEXT = 4;

    private final List<Object> children = new ArrayList<>();
    private final List<Integer> types = new ArrayList<>();

    public void addChild(int type, Object child) {
        types.add(type);
        children.add(child);
    }

    public int getChildCount() {
        return children.size();
    }

    public Object getChild(int index) {
        return children.get(index);
    }

    public int getType(int index) {
        return types.get(index);
    }
}
