/*
 * Helpers for checking Java identifiers in dialog fields and for choosing a variable name.
 */
package com.telsaria.ampsbb.delegate

import com.intellij.lang.java.lexer.JavaLexer
import com.intellij.openapi.project.Project
import com.intellij.openapi.roots.LanguageLevelProjectExtension
import com.intellij.openapi.util.text.StringUtil
import com.intellij.ui.dsl.builder.Cell
import javax.swing.JTextField

/**
 * Not fully compatible with the Java identifier specification.
 */
fun Cell<JTextField>.javaIdentifier() = apply {
    validationOnApply {
        // Only enabled, visible fields are checked; the pattern needs a leading underscore or
        // lowercase ASCII letter followed by word characters, so "_count1" passes and "Count"
        // fails.
        if (it.isEnabled && it.isVisible && !it.text.matches("^[_a-z]\\w*$".toRegex())) {
            error("Incorrect identifier")
        } else null
    }
}

fun isCorrectIdentifier(project: Project, value: String): Boolean {
    val languageLevel = LanguageLevelProjectExtension.getInstance(project).languageLevel
    // The keyword check uses the project's language level, so "class" is rejected and "1abc"
    // already fails the identifier test.
    return StringUtil.isJavaIdentifier(value) && !JavaLexer.isKeyword(value, languageLevel)
}

fun generateVariableName(project: Project, variableNameProvider: () -> String): String {
    val varName = variableNameProvider()
    // A provided name that passes the check is returned unchanged.
    if (isCorrectIdentifier(project, varName)) return varName

    var n = 1
    var name = "$varName${n++}"
    while (isCorrectIdentifier(project, varName)) {
        name = "$varName${n++}"
    }
    return name
}
