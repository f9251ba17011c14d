/*
 * Wraps a type shown without any mapping, in its own group. When asked for a parameter name, it
 * returns the given name unchanged.
 */
package com.telsaria.ampsbb.delegate.model.psi

import com.telsaria.ampsbb.delegate.model.CanRenameParameter
import com.telsaria.ampsbb.delegate.model.TypeWrapper
import com.intellij.psi.PsiType

class OriginalPsiTypeWrapper(type: PsiType) : PsiTypeWrapper(type, GROUP), CanRenameParameter {

    override fun parameterName(originalName: String): String {
        return originalName
    }

    companion object {
        val GROUP = TypeWrapper.Group("Original Type", 10)
    }
}
