/*
 * Offers subclasses of a POJO type as alternative candidate types, each wrapped in a
 * PsiTypeWrapper under the "Inheritors" group. A type that does not resolve to a class, or that
 * PojoBeanUtils does not accept as a POJO, yields an empty list.
 */
package com.telsaria.ampsbb.delegate.type.loader

import com.telsaria.ampintellij.util.toPsiClass
import com.telsaria.ampjpb.pojo.PojoBeanUtils
import com.telsaria.ampjpb.util.toPsiType
import com.telsaria.ampsbb.delegate.DelegationContext
import com.telsaria.ampsbb.delegate.model.TypeWrapper
import com.telsaria.ampsbb.delegate.model.psi.PsiTypeWrapper
import com.telsaria.ampsbb.delegate.type.TypeLoader
import com.intellij.psi.search.searches.ClassInheritorsSearch

class InheritorTypeLoader(
    val context: DelegationContext,
    private val typeWrapper: PsiTypeWrapper,
) : TypeLoader {

    override fun load(): List<TypeWrapper> {
        val psiClass = typeWrapper.type.toPsiClass(context.project) ?: return emptyList()
        if (!PojoBeanUtils.isPojo(psiClass)) return emptyList()

        // The query is consumed lazily by take below, so at most ten inheritors are pulled from
        // it.
        val query = ClassInheritorsSearch.search(psiClass)

        // prevent endless list of inheritors
        return query.take(10).map { PsiTypeWrapper(it.toPsiType(), TypeWrapper.Group("Inheritors")) }
    }
}
