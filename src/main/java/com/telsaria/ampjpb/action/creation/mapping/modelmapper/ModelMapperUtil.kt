/*
 * Reports whether the ModelMapper class is available in a project's libraries and finds its
 * PsiClass, both by passing the one fully qualified name constant to HProjectUtils.
 */
package com.telsaria.ampjpb.action.creation.mapping.modelmapper

import com.telsaria.ampjpb.util.HProjectUtils
import com.intellij.openapi.module.Module
import com.intellij.openapi.project.Project
import com.intellij.psi.PsiClass

object ModelMapperUtil {
    const val MODEL_MAPPER_FQN = "org.modelmapper.ModelMapper"
    const val MAP_METHOD_NAME = "map"

    fun isModelMapperProject(project: Project, module: Module?): Boolean {
        return HProjectUtils.isClassAvailableInLibraries(
            project,
            module,
            MODEL_MAPPER_FQN
        )
    }

    /**
     * Searches all scope, so no module takes part in this lookup.
     */
    fun getModelMapperPsiClass(project: Project): PsiClass? {
        return HProjectUtils.getLibraryClassInAllScope(project, MODEL_MAPPER_FQN)
    }
}
