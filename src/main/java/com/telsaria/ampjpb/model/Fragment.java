/*
 * Contract for fragment objects that can nest under a parent fragment and be checked for merging
 * with another.
 */
package com.telsaria.ampjpb.model;

public interface Fragment {

    void attachParent(Fragment parentFragment);

    int[] getIndexes();

    long shiftValue(long valueDelta);

    void setCapacity(long newCapacity);

    boolean canMerge(Fragment another);
}
