// Stand-in for LitePal (not served by any registry here), written for this project.
package org.litepal;

import org.litepal.crud.ModelStore;

import java.util.List;

/**
 * One query: either a where clause with its bound values, or an order.
 */
public class FluentQuery {

    private final String selection;
    private final String[] selectionArgs;
    private final String orderBy;

    FluentQuery(String selection, String[] selectionArgs, String orderBy) {
        this.selection = selection;
        this.selectionArgs = selectionArgs;
        this.orderBy = orderBy;
    }

    /** Every matching row, as a new mutable list (empty when none match). */
    public <T> List<T> find(Class<T> modelClass) {
        return ModelStore.query(modelClass, selection, selectionArgs, orderBy, null);
    }

    /** The first matching row, or null when none match. */
    public <T> T findFirst(Class<T> modelClass) {
        List<T> rows = ModelStore.query(modelClass, selection, selectionArgs, orderBy, "1");
        return rows.isEmpty() ? null : rows.get(0);
    }
}
