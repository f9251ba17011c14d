/*
 * Java class model that writes its annotations one per line, then an empty public class body;
 * annotation values are formatted by the imported collection helper.
 */
package com.telsaria.ampsbb.controller.dsl

import com.telsaria.ampsbb.util.toAnnotationValue

class JavaClass(name: String, file: JavaFile) : AbstractClass(name, file) {

    override fun buildText(): String {
        val builder = StringBuilder()

        annotations.forEach {
            builder.append(it.buildText()).append('\n')
        }

        builder.append("public class $name {")

        // Leaves one blank line inside the braces.
        builder.append('\n').append('\n')

        builder.append("}")

        return builder.toString()
    }

    override fun toAnnotationValue(values: Collection<String>): String {
        return values.toAnnotationValue()
    }
}
