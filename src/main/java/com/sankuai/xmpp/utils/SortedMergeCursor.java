package com.sankuai.xmpp.utils;

import android.database.AbstractCursor;
import android.database.Cursor;

/**
 * Several cursors, each sorted by the same text column, read as one cursor sorted by it. The
 * cursors must have the same columns; null cursors are left out.
 */
public class SortedMergeCursor extends AbstractCursor {
    private final Cursor[] cursors;
    private final int[] sortColumns;
    private Cursor current;

    public SortedMergeCursor(Cursor[] cursors, String sortColumn) {
        this.cursors = cursors;
        this.sortColumns = new int[cursors.length];
        for (int i = 0; i < cursors.length; i++) {
            if (cursors[i] != null) {
                sortColumns[i] = cursors[i].getColumnIndexOrThrow(sortColumn);
            }
        }
    }

    @Override
    public int getCount() {
        int count = 0;
        for (Cursor cursor : cursors) {
            if (cursor != null) {
                count += cursor.getCount();
            }
        }
        return count;
    }

    /**
     * Walks the merge from the start to the new position: at each step the cursor whose next row
     * sorts first moves on.
     */
    @Override
    public boolean onMove(int oldPosition, int newPosition) {
        for (Cursor cursor : cursors) {
            if (cursor != null) {
                cursor.moveToPosition(-1);
                cursor.moveToNext();
            }
        }
        current = null;
        for (int step = 0; step <= newPosition; step++) {
            Cursor smallest = null;
            int smallestIndex = -1;
            for (int i = 0; i < cursors.length; i++) {
                Cursor cursor = cursors[i];
                if (cursor == null || cursor.isAfterLast()) {
                    continue;
                }
                if (smallest == null || compare(cursor.getString(sortColumns[i]),
                        smallest.getString(sortColumns[smallestIndex])) < 0) {
                    smallest = cursor;
                    smallestIndex = i;
                }
            }
            if (smallest == null) {
                return false;
            }
            if (step == newPosition) {
                current = smallest;
            } else {
                smallest.moveToNext();
            }
        }
        return current != null;
    }

    private static int compare(String a, String b) {
        if (a == null) {
            return b == null ? 0 : -1;
        }
        return b == null ? 1 : a.compareTo(b);
    }

    @Override
    public String[] getColumnNames() {
        for (Cursor cursor : cursors) {
            if (cursor != null) {
                return cursor.getColumnNames();
            }
        }
        return new String[0];
    }

    @Override
    public String getString(int column) {
        return current.getString(column);
    }

    @Override
    public short getShort(int column) {
        return current.getShort(column);
    }

    @Override
    public int getInt(int column) {
        return current.getInt(column);
    }

    @Override
    public long getLong(int column) {
        return current.getLong(column);
    }

    @Override
    public float getFloat(int column) {
        return current.getFloat(column);
    }

    @Override
    public double getDouble(int column) {
        return current.getDouble(column);
    }

    @Override
    public boolean isNull(int column) {
        return current.isNull(column);
    }

    @Override
    public void close() {
        for (Cursor cursor : cursors) {
            if (cursor != null) {
                cursor.close();
            }
        }
        super.close();
    }
}
