/*
 * Reports whether a word is a Java keyword under the project's configured Java language level.
 */
package com.telsaria.ampjpb.ui.validation

import com.intellij.lang.java.lexer.JavaLexer
import com.intellij.openapi.project.Project
import com.intellij.openapi.roots.LanguageLevelProjectExtension

class JavaReservedKeywordChecker(val project: Project) :
    ReservedKeywordChecker {
    override fun isReservedKeyword(word: String): Boolean {
        // The level is read on every call, so a changed project setting applies at once.
        val languageLevel = LanguageLevelProjectExtension.getInstance(project)
        return JavaLexer.isKeyword(word, languageLevel.languageLevel)
    }
}
