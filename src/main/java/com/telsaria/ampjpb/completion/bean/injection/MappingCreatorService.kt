/*
 * Declares a project-level service that creates a mapping from a mapper model during code
 * completion; callers look up the project's registered implementation through getInstance.
 */
package com.telsaria.ampjpb.completion.bean.injection

import com.telsaria.ampjpb.completion.ExpressionCompletionProvider
import com.intellij.codeInsight.completion.InsertionContext
import com.intellij.openapi.components.service
import com.intellij.openapi.project.Project
import com.intellij.psi.PsiClass

interface MappingCreatorService {
    /**
     * The entity class is required, but the DTO class and wrap type may be null; the insertion
     * context carries the completion state.
     */
    fun createMapping(model: EntityToDtoMapperDialog.MapperModel, dtoPsiClass: PsiClass?, entityClass: PsiClass, wrapType: ExpressionCompletionProvider.WrapType?, context: InsertionContext)

    companion object {
        // Lets Java callers call getInstance directly on the interface.
        @JvmStatic
        fun getInstance(project: Project): MappingCreatorService = project.service()
    }
}
