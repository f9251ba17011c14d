/*
 * Describes an entity graph by name, attribute paths and load flag, and compares instances by all
 * three. It renders itself as a Spring Data EntityGraph annotation string, taking its array
 * brackets from the given generation strategy.
 */
package com.telsaria.ampjpb.model

import com.telsaria.ampjpb.backend.ed.annotation.Annotation

class EntityGraph(var value: String, var attributePaths: List<String>,
                  var isLoad: Boolean) {

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (javaClass != other?.javaClass) return false

        other as EntityGraph

        if (value != other.value) return false
        if (attributePaths != other.attributePaths) return false
        if (isLoad != other.isLoad) return false

        return true
    }

    override fun hashCode(): Int {
        // The hash uses the same three fields as equals, so equal graphs hash alike.
        var result = value.hashCode()
        result = 31 * result + attributePaths.hashCode()
        result = 31 * result + isLoad.hashCode()
        return result
    }

    /**
     * With both value and attribute paths set, a comma is placed between them; a non-empty value
     * and paths ["a","b"] with Kotlin tokens yield something like value = "g", attributePaths =
     * ["a", "b"].
     */
    fun toAnnotation(strategy: Annotation.GenerationStrategy): String {
        val valueString = if (value.isNotEmpty()) "value = \"$value\"" else ""
        // The comma is added only when a value comes first, so paths on their own open the
        // argument list directly.
        val attributePathsString = if (attributePaths.isNotEmpty()) {
            (if (valueString.isNotEmpty()) ", " else "") +
                    "attributePaths = ${strategy.startArrayToken}" +
                    attributePaths.joinToString { path -> "\"$path\"" } +
                    (strategy.endArrayToken)
        } else ""
        // Only a load graph names its type; otherwise the type argument is left out.
        val loadString = if (isLoad) ", type = org.springframework.data.jpa.repository.EntityGraph.EntityGraphType.LOAD" else ""

        return "@org.springframework.data.jpa.repository.EntityGraph($valueString$attributePathsString$loadString)"
    }
}
