/*
 * Declares a cursor contract for parent linking, slot access, and adjusting or resetting long
 * values.
 */
package com.telsaria.ampjpb.model;

public interface Cursor {
    void attach(Cursor parentCursor);

    int[] getSlots();

    long adjust(long value);

    void reset(long value);

    boolean accepts(Cursor parentCursor);
}
