/*
 * Defines a per-project service contract for turning a JsonGeneratorModel into JSON text and for
 * giving default value text for a PSI type.
 */
package com.telsaria.ampsbb.json.service

import com.telsaria.ampsbb.json.model.JsonGeneratorModel
import com.intellij.openapi.components.service
import com.intellij.openapi.project.Project
import com.intellij.psi.PsiType

interface JsonGeneratorService {

    fun generatePsiClassJson(model: JsonGeneratorModel): String

    fun getDefaultValue(psiType: PsiType, unwrapCollection: Boolean = false): String

    companion object {
        /**
         * Resolves the implementation registered in the project's service container.
         */
        fun getInstance(project: Project): JsonGeneratorService =
            project.service()
    }
}
