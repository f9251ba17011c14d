/*
 * Models one annotation and its parameters and renders them as source text; each parameter keeps a
 * back-reference to this annotation to decide whether its name is printed.
 */
package com.telsaria.ampsbb.controller.dsl

class Annotation(val name: String) {

    var params: List<AnnotationParam> = listOf()

    fun param(name: String, value: String) {
        param(name, value, false)
    }

    fun param(name: String, value: String, isValueParam: Boolean) {
        params += AnnotationParam(name, value, this, isValueParam)
    }

    fun valueParam(name: String, value: String) {
        // Only one value parameter is allowed, and a second call throws.
        if (params.none { it.isValueParam }) {
            param(name, value, isValueParam = true)
        } else {
            throw IllegalArgumentException("The value annotation param already exists")
        }
    }

    fun buildText(): String {
        val builder = StringBuilder()

        builder.append('@')
        // Only the simple name is printed, so "a.b.Foo" becomes "@Foo"; with no params, no
        // parentheses follow.
        builder.append(name.substringAfterLast('.'))

        if (params.isNotEmpty()) {
            builder.append('(')
            builder.append(params.joinToString(", ") { it.buildText() })
            builder.append(')')
        }

        return builder.toString()
    }
}
