package com.telsaria.ampsbb.facet.jpa.hibernate

import java.util.Comparator

// Orders the default value first, everything else in natural order
internal class DefaultValueToTopComparator<T: Comparable<T>>(private val defaultValue: T): Comparator<T> {
    override fun compare(o1: T, o2: T): Int {
        return when {
            // Checked before o2, so comparing the default with itself returns -1 rather than 0.
            o1 == defaultValue -> -1
            o2 == defaultValue -> 1
            else -> o1.compareTo(o2)
        }
    }
}
