/*
 * Base for generated class models: it holds the annotations added through annotate, which also
 * registers each annotation's import with the owning file, and subclasses turn them into text.
 */
package com.telsaria.ampsbb.controller.dsl

abstract class AbstractClass(val name: String, private val file: AbstractFile) {

    var annotations = listOf<Annotation>()

    abstract fun toAnnotationValue(values: Collection<String>): String

    fun annotate(annotationClass: String, addImport: Boolean = true, configure: Annotation.() -> Unit = {}) {
        annotations += Annotation(annotationClass).apply(configure)
        if (addImport) {
            file.import_(annotationClass)
        }
    }

    abstract fun buildText(): String
}
