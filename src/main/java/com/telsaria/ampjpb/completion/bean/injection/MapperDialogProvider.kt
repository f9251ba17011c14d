/*
 * Declares a project-level service that creates entity-to-DTO mapper dialogs, so callers get the
 * project's registered implementation instead of constructing a dialog themselves.
 */
package com.telsaria.ampjpb.completion.bean.injection

import com.intellij.openapi.components.service
import com.intellij.openapi.project.Project
import com.intellij.psi.PsiClass
import com.intellij.psi.PsiDirectory

interface MapperDialogProvider {
    /**
     * newElementDir defaults to null when no target directory is passed.
     */
    fun entityToDtoMapperDialog(psiClass: PsiClass, mapperModel: EntityToDtoMapperDialog.MapperModel, newElementDir: PsiDirectory? = null): EntityToDtoMapperDialog

    companion object {
        /**
         * Lets Java callers write MapperDialogProvider.getInstance(project) without going through
         * Companion.
         */
        @JvmStatic
        fun getInstance(project: Project): MapperDialogProvider = project.service()
    }
}
