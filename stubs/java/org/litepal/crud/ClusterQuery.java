// Replacement for LitePal (not served by the registry): the query begun by DataSupport.where(...).
package org.litepal.crud;

import java.util.Arrays;
import java.util.List;

public class ClusterQuery {

    private final String selection;
    private final String[] args;

    ClusterQuery(String... conditions) {
        selection = conditions == null || conditions.length == 0 ? null : conditions[0];
        args = selection == null ? null : Arrays.copyOfRange(conditions, 1, conditions.length);
    }

    /** The rows of modelClass matching the where clause, in id order. */
    public <T> List<T> find(Class<T> modelClass) {
        return DataSupport.find(modelClass, selection, args);
    }
}
