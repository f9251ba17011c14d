/*
 * Converts a byte-count string to whole gigabytes, truncating; null when unparsable.
 */
package com.telsaria.ampintellij.yc.utils

fun String.toGb() = toLongOrNull()?.let { (it / 1024 / 1024 / 1024).toInt() }
