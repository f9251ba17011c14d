/*
 * Reads an annotation's string values from its value attribute and optional alias, or returns an
 * empty list.
 */
package com.telsaria.ampsbb.util

import com.telsaria.ampjpb.util.getDeclaredStringArray
import org.jetbrains.uast.UAnnotation

fun UAnnotation.parsePrimaryAttributeValue(alias: String?): List<String> {
    val annotation = (this.javaPsi ?: return emptyList())
    return annotation.getDeclaredStringArray(*listOfNotNull("value", alias).toTypedArray())
}
