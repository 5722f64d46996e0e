// Stand-in for LitePal (not served by any registry here), written for this project.
package org.litepal.crud;

/**
 * Base class of the stored models. The model keeps its row id in its own {@code long id} field.
 */
public class LitePalSupport {

    /**
     * Inserts this object as a new row, or updates its row when its id field is already set
     * (greater than 0). After an insert the new row id is written into the id field.
     *
     * @return true when a row was written
     */
    public boolean save() {
        return ModelStore.save(this);
    }
}
