package com.telsaria.ampsbb.dependency.gradle.model.groovy

import com.telsaria.ampsbb.model.dependency.DeclaredPlugin
import com.intellij.psi.PsiElement
import com.intellij.psi.codeStyle.CodeStyleManager

private fun PsiElement.reformat() {
    CodeStyleManager.getInstance(project).reformat(this)
}

/**
 * Builds text such as "id 'x' version '1.0'", with a trailing space when version is null.
 */
private fun DeclaredPlugin.dependencyText(): String = buildString {
    append("$scopeName '$id' ")
    if (version != null) {
        append("version ")
        append("'$version'")
    }
}
