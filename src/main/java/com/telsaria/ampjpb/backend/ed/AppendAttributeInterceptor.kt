package com.telsaria.ampjpb.backend.ed

import com.telsaria.ampjpb.model.Entity
import com.telsaria.ampjpb.model.EntityAttribute
import com.intellij.openapi.project.Project
import com.intellij.psi.PsiClass

/**
 * Open so a registered project service can override beforeAppend. The base class leaves everything
 * unchanged.
 */
open class AppendAttributeInterceptor {

    /**
     * Hook called before an attribute is appended to an entity class. Does nothing by default.
     */
    open fun beforeAppend(entity: Entity, aClass: PsiClass, attribute: EntityAttribute, offsetPosition: Int) {
    }

    companion object {
        @JvmStatic
        fun getInstance(project: Project): AppendAttributeInterceptor {
            // Looked up as a project service, so the registered implementation is returned.
            return project.getService(AppendAttributeInterceptor::class.java)
        }
    }
}
