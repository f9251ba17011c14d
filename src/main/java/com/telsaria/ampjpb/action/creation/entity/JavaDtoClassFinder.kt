/*
 * Adapts a PSI file to the DtoClassFinder contract: a file that owns classes passes its top-level
 * classes to the inherited array-based lookup, and any other file yields an empty set.
 */
package com.telsaria.ampjpb.action.creation.entity

import com.intellij.openapi.project.Project
import com.intellij.psi.PsiClass
import com.intellij.psi.PsiClassOwner
import com.intellij.psi.PsiFile

class JavaDtoClassFinder(val project: Project) : DtoClassFinder {
    override fun getAllClasses(psiFile: PsiFile): Collection<PsiClass> {
        return (psiFile as? PsiClassOwner)?.classes?.let { getAllClasses(it) } ?: emptySet()
    }

    override fun getAllClasses(classes: Array<PsiClass>): Collection<PsiClass> {
        return super.getAllClasses(classes)
    }
}
