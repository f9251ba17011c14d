/*
 * Builds Kotlin source text in the same way as the Java model but without statement semicolons:
 * kotlinClass configures and appends a class, and buildText writes the package, the imports, the
 * header line and the classes.
 */
package com.telsaria.ampsbb.controller.dsl

class KotlinFile : AbstractFile() {
    fun kotlinClass(name: String, configure: KotlinClass.() -> Unit) {
        val newClass = KotlinClass(name, this)
        newClass.configure()
        classes += newClass
    }

    override fun buildText(): String {
        val builder = StringBuilder()

        builder.appendLine(packageName) { "package $it" }

        builder.append('\n')

        imports.forEach { builder.appendLine(it) { "import $it" } }

        builder.append('\n')

        builder.append("#parse(\"File Header.java\")").append('\n')

        classes.forEach {
            builder.append(it.buildText()).append('\n')
            builder.append('\n')
        }

        return builder.toString()
    }

    companion object {
        /**
         * kotlinFileText is kotlinFileModel followed by buildText, for callers that need only the
         * string.
         */
        fun kotlinFileModel(configure: KotlinFile.() -> Unit) = KotlinFile().apply(configure)
        fun kotlinFileText(configure: KotlinFile.() -> Unit) = kotlinFileModel(configure).buildText()
    }
}
