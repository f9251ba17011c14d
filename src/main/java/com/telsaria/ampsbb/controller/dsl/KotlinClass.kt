/*
 * Kotlin class model that writes its annotations one per line, then "class Name {" with an empty
 * body; annotation values use the imported Kotlin-specific collection helper.
 */
package com.telsaria.ampsbb.controller.dsl

import com.telsaria.ampsbb.util.toAnnotationValueKt

class KotlinClass(name: String, file: KotlinFile) : AbstractClass(name, file) {

    override fun buildText(): String {
        val builder = StringBuilder()

        annotations.forEach {
            builder.append(it.buildText()).append('\n')
        }

        builder.append("class $name {")

        // Leaves one blank line inside the braces.
        builder.append('\n').append('\n')

        builder.append("}")

        return builder.toString()
    }

    override fun toAnnotationValue(values: Collection<String>): String {
        return values.toAnnotationValueKt()
    }
}
