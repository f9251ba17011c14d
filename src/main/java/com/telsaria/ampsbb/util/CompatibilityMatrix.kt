/*
 * Keeps a lookup table from Spring Boot minor version to the inclusive range of JDK versions it
 * runs on. Because sortedMapOf orders keys by Version comparison, iteration goes from 2.7 through
 * 3.0 up to 3.5, whatever order the entries are written in.
 */
package com.telsaria.ampsbb.util

import com.intellij.openapi.util.Version

import java.util.SortedMap

import kotlin.collections.sortedMapOf
import kotlin.ranges.ClosedRange

object CompatibilityMatrix {

    /**
     * Supported JDK range for each Spring Boot version
     */
    val boot2Jdk: SortedMap<Version, ClosedRange<Version>> = sortedMapOf(
        Version.parseVersion("3.5")!! to versionRange("17", "24"),
        Version.parseVersion("3.4")!! to versionRange("17", "24"),
        Version.parseVersion("3.3")!! to versionRange("17", "23"),
        Version.parseVersion("3.2")!! to versionRange("17", "21"),
        Version.parseVersion("3.1")!! to versionRange("17", "20"),
        Version.parseVersion("3.0")!! to versionRange("17", "19"),
        Version.parseVersion("2.7")!! to versionRange("8", "21")
    )

    /**
     * Builds an inclusive range, and a bound that parseVersion cannot read makes the !! assertion
     * throw when the object is first initialised.
     */
    private fun versionRange(from: String, to: String): ClosedRange<Version> =
        Version.parseVersion(from)!!..Version.parseVersion(to)!!

}
