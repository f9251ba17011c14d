@file:JvmName("ControllerSearcherKt")

package com.telsaria.ampsbb.service

fun List<String>.has(packageName: String?): Boolean {
    // Both sides get a trailing dot so "com.a" matches "com.a.b" but not "com.ab"; a null name
    // becomes "null." and matches only a "null" entry.
    return this.any { "$packageName.".startsWith("$it.") }
}
