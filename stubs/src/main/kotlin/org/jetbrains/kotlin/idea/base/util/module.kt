// Stand-in for the Kotlin plug-in's module helper: the module an element's file belongs to.
package org.jetbrains.kotlin.idea.base.util

import com.intellij.openapi.module.Module
import com.intellij.openapi.roots.ProjectFileIndex
import com.intellij.psi.PsiElement

val PsiElement.module: Module?
    get() {
        val file = containingFile?.originalFile?.virtualFile ?: return null
        return ProjectFileIndex.getInstance(project).getModuleForFile(file)
    }
