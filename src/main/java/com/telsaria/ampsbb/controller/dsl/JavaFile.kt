/*
 * Builds Java source text: javaClass configures a class and appends it, then buildText writes the
 * package, the imports, a header line and each class, ending statements with semicolons.
 */
package com.telsaria.ampsbb.controller.dsl

class JavaFile : AbstractFile() {

    fun javaClass(name: String, configure: JavaClass.() -> Unit) {
        val newClass = JavaClass(name, this)
        newClass.configure()
        // The class is added only after configure returns, which keeps classes in declaration
        // order.
        classes += newClass
    }

    override fun buildText(): String {
        val builder = StringBuilder()

        // Skipped when no package was set, though the blank line after it is still written.
        builder.appendLine(packageName) { "package $it;" }

        builder.append('\n')

        imports.forEach { builder.appendLine(it) { "import $it;" } }

        builder.append('\n')

        builder.append("#parse(\"File Header.java\")").append('\n')

        classes.forEach {
            builder.append(it.buildText()).append('\n')
            builder.append('\n')
        }

        return builder.toString()
    }

    companion object {
        fun javaFileModel(configure: JavaFile.() -> Unit) = JavaFile().apply(configure)
        fun javaFileText(configure: JavaFile.() -> Unit) = javaFileModel(configure).buildText()
    }
}
