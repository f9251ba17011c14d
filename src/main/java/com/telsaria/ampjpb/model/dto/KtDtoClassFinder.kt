/*
 * Finds DTO candidate classes in Kotlin files by taking a file's light classes and passing them to
 * the getAllClasses overload that takes classes.
 */
package com.telsaria.ampjpb.model.dto

import com.telsaria.ampjpb.action.creation.entity.DtoClassFinder
import com.intellij.openapi.project.Project
import com.intellij.psi.PsiClass
import com.intellij.psi.PsiFile
import org.jetbrains.kotlin.psi.KtFile

class KtDtoClassFinder(
        val project: Project
) : DtoClassFinder {

    override fun getAllClasses(psiFile: PsiFile): Collection<PsiClass> {
        // Files that are not Kotlin give an empty set.
        val classes = (psiFile as? KtFile)?.classes ?: return emptySet()
        return getAllClasses(classes)
    }

}
