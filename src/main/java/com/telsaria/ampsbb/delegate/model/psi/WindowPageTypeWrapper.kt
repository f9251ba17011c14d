/*
 * Wraps Spring Data's Pageable type, resolved in the given project, while keeping the entity type
 * alongside it.
 */
package com.telsaria.ampsbb.delegate.model.psi

import com.telsaria.ampjpb.util.toPsiType
import com.intellij.openapi.project.Project
import com.intellij.psi.PsiType

class WindowPageTypeWrapper(val entityType: PsiType, project: Project) : PsiTypeWrapper(
        "org.springframework.data.domain.Pageable".toPsiType(project))
