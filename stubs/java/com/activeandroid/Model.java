// Stand-in for ActiveAndroid's Model (com.activeandroid.Model): a row of the table its subclass describes.
package com.activeandroid;

public abstract class Model {

    Long mId;

    public final Long getId() {
        return mId;
    }

    /**
     * Inserts the row when it has no id yet, otherwise updates the row with this id. Returns the id.
     */
    public final Long save() {
        Database.save(this);
        return mId;
    }
}
