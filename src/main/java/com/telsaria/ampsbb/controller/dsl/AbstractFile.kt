/*
 * Base for generated source-file models that collect a package, imports and classes for subclasses
 * to render.
 */
package com.telsaria.ampsbb.controller.dsl

abstract class AbstractFile {

    protected var imports: List<String> = listOf()
    protected var classes: List<AbstractClass> = listOf()
    protected var packageName = ""

    fun setPackage(value: String) {
        packageName = value
    }

    fun import_(directive: String) {
        // Duplicates are ignored, so imports keep the order in which they were first registered.
        if (!imports.contains(directive)) {
            imports += directive
        }
    }

    abstract fun buildText(): String

    protected fun StringBuilder.appendLine(value: String, buildString: (String) -> String) {
        // Blank values, such as the package before it is set, emit nothing.
        if (value.isBlank())
            return

        append(buildString(value) + '\n')
    }
}
