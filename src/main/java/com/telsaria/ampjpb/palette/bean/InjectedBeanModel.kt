/*
 * Holds an injected bean's name, type name and optional qualifier, with equality and hashing over
 * those three values and a PsiType created lazily on first request.
 */
package com.telsaria.ampjpb.palette.bean

import com.intellij.openapi.project.Project
import com.intellij.psi.PsiElementFactory
import com.intellij.psi.PsiType

class InjectedBeanModel(
        val name: String,
        val typeFqn: String,
        val qualifierName: String?
) {
    private var _psiType: PsiType? = null

    /**
     * Caches the type from the first call, so the project passed on later calls is ignored; the
     * cache plays no part in equals or hashCode.
     */
    fun getPsiType(project: Project): PsiType? {
        if (_psiType == null) {
            _psiType = PsiElementFactory.getInstance(project).createTypeFromText(typeFqn, null)
        }
        return _psiType
    }

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (javaClass != other?.javaClass) return false

        other as InjectedBeanModel

        if (name != other.name) return false
        if (typeFqn != other.typeFqn) return false
        if (qualifierName != other.qualifierName) return false

        return true
    }

    override fun hashCode(): Int {
        var result = name.hashCode()
        result = 31 * result + typeFqn.hashCode()
        // A null qualifier contributes 0, matching equals, which treats two null qualifiers as
        // equal.
        result = 31 * result + (qualifierName?.hashCode() ?: 0)
        return result
    }
}
