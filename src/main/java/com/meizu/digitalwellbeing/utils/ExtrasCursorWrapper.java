/*
 * Wraps a cursor but keeps its own extras Bundle instead of delegating to the wrapped cursor, so
 * getExtras returns what setExtras last stored, or null before that.
 */
package com.meizu.digitalwellbeing.utils;

import android.database.Cursor;
import android.database.CursorWrapper;
import android.os.Bundle;

public class ExtrasCursorWrapper extends CursorWrapper {
    private Bundle extras;

    public ExtrasCursorWrapper(Cursor cursor) {
        super(cursor);
    }

    @Override
    public Bundle getExtras() {
        return this.extras;
    }

    @Override
    public Cursor getWrappedCursor() {
        return super.getWrappedCursor();
    }

    @Override
    public void setExtras(Bundle bundle) {
        this.extras = bundle;
    }
}
