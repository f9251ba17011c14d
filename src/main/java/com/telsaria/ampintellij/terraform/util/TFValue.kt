/*
 * Values that render themselves as Terraform expression text. The helpers create PropertyGraph
 * properties seeded with such a value, and the string variant wraps its input in TFStringValue.
 */
package com.telsaria.ampintellij.terraform.util

import com.intellij.openapi.observable.properties.GraphProperty
import com.intellij.openapi.observable.properties.PropertyGraph

sealed interface TFValue {
    fun toExpr(): String
}

fun PropertyGraph.tfProperty(initial: TFValue) = property(initial)
fun PropertyGraph.tfStringProperty(initial: String) = tfProperty(TFStringValue(initial))
