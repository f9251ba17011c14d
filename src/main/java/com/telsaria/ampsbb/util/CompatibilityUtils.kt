/*
 * Returns the range of the first key, in ascending order, whose major and minor equal the search
 * version's, or null.
 */
package com.telsaria.ampsbb.util

import com.intellij.openapi.util.Version
import java.util.SortedMap

internal fun SortedMap<Version, ClosedRange<Version>>.findRangeByMajorAndMinor(
    searchKeyVersion: Version
): ClosedRange<Version>? {
    return entries.find { (springBootVersion) ->
        springBootVersion.`is`(searchKeyVersion.major, searchKeyVersion.minor)
    }?.value
}
