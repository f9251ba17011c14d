/*
 * Describes a class choice by name, directory and source language. It derives a fully qualified
 * name from the directory's package.
 */
package com.telsaria.ampsbb.ui.create.clazz

import com.telsaria.ampintellij.util.Fqn
import com.telsaria.ampjpb.model.SourceLanguage
import com.telsaria.ampjpb.util.getPackage
import com.intellij.psi.PsiDirectory

sealed interface ClassInfo {
    val className: String?
    val psiDirectory: PsiDirectory?
    val sourceLanguage: SourceLanguage

    val fqn: String? get() {
        // Stubs never yield a name, even when className is set.
        if (this is StubClassInfo) return null

        val className = className ?: return null
        val fqn = Fqn(className, psiDirectory?.getPackage())
        return fqn.externalFullName
    }
}
