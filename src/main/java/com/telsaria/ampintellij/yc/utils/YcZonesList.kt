/*
 * A fixed list of zone names, plus a default zone equal to the list's first entry.
 */
package com.telsaria.ampintellij.yc.utils

val ycZonesList = listOf(
    "ru-central1-a",
    "ru-central1-b",
    "ru-central1-d",
)

val ycDefaultZone = "ru-central1-a"
