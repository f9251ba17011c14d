/*
 * When the wanted type is Spring Data's Pageable, offers one UnboxPageableTypeWrapper whose type
 * is int as adapted by PlatformSpecificTypeProvider for the target class.
 */
package com.telsaria.ampsbb.delegate.type.loader

import com.telsaria.ampintellij.util.PlatformSpecificTypeProvider
import com.telsaria.ampsbb.delegate.DelegationContext
import com.telsaria.ampsbb.delegate.model.TypeWrapper
import com.telsaria.ampsbb.delegate.model.psi.PsiTypeWrapper
import com.telsaria.ampsbb.delegate.model.psi.UnboxPageableTypeWrapper
import com.telsaria.ampsbb.delegate.model.psi.asPsiDelegate
import com.telsaria.ampsbb.delegate.type.TypeLoader
import com.intellij.psi.PsiTypes

class UnboxPageableTypeLoader(
    val context: DelegationContext,
    private val typeWrapper: PsiTypeWrapper
) : TypeLoader {

    override fun load(): List<TypeWrapper> {
        // The platform-specific type depends on the target class, so a missing target, a target
        // element that is not a PSI delegate, or one without a class yields an empty list.
        val target = context.target
            ?: return emptyList()
        val psiDelegateClass = target.element?.asPsiDelegate()
            ?: return emptyList()
        val targetClass = psiDelegateClass.psiClass
            ?: return emptyList()

        // Only the exact canonical text of Pageable matches; a subtype does not.
        return if (typeWrapper.type.canonicalText == "org.springframework.data.domain.Pageable") {
            listOf(
                UnboxPageableTypeWrapper(
                    type = PlatformSpecificTypeProvider.getPlatformSpecificType(
                        targetClass,
                        PsiTypes.intType()
                    )
                )
            )
        } else {
            emptyList()
        }
    }

}
