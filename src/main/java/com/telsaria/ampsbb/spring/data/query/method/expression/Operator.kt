/*
 * Operators expose the keyword strings for a query method part. Each extension wraps an operator
 * by delegation and replaces only its keyword set, which is computed once when the wrapper is
 * built.
 */
package com.telsaria.ampsbb.spring.data.query.method.expression

import com.telsaria.ampjpb.model.Part

interface Operator {

    val keywords: Set<String>

    companion object {

        fun fromPartType(partType: Part.Type): Operator {
            return object : Operator {
                override val keywords: Set<String> = partType.keywords.toSet()
            }
        }

        val SILENT_OPERATOR: Operator = object : Operator {
            // A single empty keyword; through withIgnoreCase it becomes just "IgnoreCase".
            override val keywords: Set<String> = setOf("")
        }
    }
}

fun Operator.withKeywordsFilter(keywordsFilter: CompletionKeywordsFilter) : Operator {
    val origin = this
    return object : Operator by origin {
        override val keywords = keywordsFilter.filter(origin.keywords).toSet()
    }
}

fun Operator.withIgnoreCase(): Operator {
    val origin = this
    return object : Operator by origin {
        /**
         * Appends the suffix to each keyword, so "Like" becomes "LikeIgnoreCase".
         */
        override val keywords: Set<String> = origin.keywords
                .map { "${it}IgnoreCase" }
                .toSet()

    }
}
