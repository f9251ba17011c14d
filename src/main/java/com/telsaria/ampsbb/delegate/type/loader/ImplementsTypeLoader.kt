/*
 * Offers the interfaces implemented by a POJO type, including those declared on its superclasses,
 * each as a plain type in the "Implements" group. The LinkedHashSet keeps the order in which
 * interfaces are first seen and drops repeats.
 */
package com.telsaria.ampsbb.delegate.type.loader

import com.telsaria.ampintellij.util.toPsiClass
import com.telsaria.ampjpb.pojo.PojoBeanUtils
import com.telsaria.ampjpb.util.toPsiType
import com.telsaria.ampsbb.delegate.DelegationContext
import com.telsaria.ampsbb.delegate.model.TypeWrapper
import com.telsaria.ampsbb.delegate.model.psi.PsiTypeWrapper
import com.telsaria.ampsbb.delegate.type.TypeLoader
import com.intellij.psi.PsiClass

class ImplementsTypeLoader(
    val context: DelegationContext,
    private val typeWrapper: PsiTypeWrapper
) : TypeLoader {
    override fun load(): List<TypeWrapper> {
        val psiClass = typeWrapper.type.toPsiClass(context.project) ?: return emptyList()
        if (!PojoBeanUtils.isPojo(psiClass)) return emptyList()
        val interfaces = LinkedHashSet<PsiClass>()
        // Walks up the superclass chain, collecting the interfaces of every class
        generateSequence(psiClass) {
            interfaces.addAll(it.interfaces)
            it.superClass
        }.toList()
        return interfaces.map {
            PsiTypeWrapper(it.toPsiType(), TypeWrapper.Group("Implements"))
        }
    }
}
