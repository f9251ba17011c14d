/*
 * Renders one annotation argument as "name = value", or as the bare value when it is the only
 * parameter and a value parameter, e.g. @Foo("/x").
 */
package com.telsaria.ampsbb.controller.dsl

class AnnotationParam(val name: String, val value: String, private val parent: Annotation, val isValueParam: Boolean = false) {

    fun buildText(): String {
        val builder = StringBuilder()

        if (!isValueParam || parent.params.size > 1) {
            builder.append(name)
            builder.append(" = ")
        }

        builder.append(value)

        return builder.toString()
    }
}
