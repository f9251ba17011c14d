/*
 * Wraps the PsiType that SpringClasses.JSON_NODE.byOrDefault resolves for the project. It keeps an
 * optional mapping wrapper and sets isIgnoreDelegateServiceParam to true.
 */
package com.telsaria.ampsbb.delegate.model.psi

import com.telsaria.ampjpb.util.toPsiType
import com.telsaria.ampsbb.SpringClasses
import com.intellij.openapi.project.Project

class JsonNodePatchEntityTypeWrapper(
    project: Project,
    val mapStructDtoPsiWrapper: MappingPsiTypeWrapper? = null
) : PsiTypeWrapper(
    SpringClasses.JSON_NODE.byOrDefault(project)
        .toPsiType(project)
) {
    override var isIgnoreDelegateServiceParam = true
}
