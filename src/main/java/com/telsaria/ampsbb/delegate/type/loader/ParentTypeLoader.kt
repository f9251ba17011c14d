/*
 * Lists the superclass chain of a POJO type as candidate types in the "Parents" group, nearest
 * parent first, with java.lang.Object left out.
 */
package com.telsaria.ampsbb.delegate.type.loader

import com.telsaria.ampintellij.util.toPsiClass
import com.telsaria.ampjpb.pojo.PojoBeanUtils
import com.telsaria.ampjpb.util.toPsiType
import com.telsaria.ampsbb.delegate.DelegationContext
import com.telsaria.ampsbb.delegate.model.TypeWrapper
import com.telsaria.ampsbb.delegate.model.psi.PsiTypeWrapper
import com.telsaria.ampsbb.delegate.type.TypeLoader
import com.intellij.psi.CommonClassNames

class ParentTypeLoader(
    val context: DelegationContext,
    private val typeWrapper: PsiTypeWrapper
) : TypeLoader {

    override fun load(): List<TypeWrapper> {
        // A type that resolves to no class, or to a class that is not a POJO, yields nothing.
        val psiClass = typeWrapper.type.toPsiClass(context.project)
            ?.takeIf { PojoBeanUtils.isPojo(it) }
            ?: return emptyList()
        val parent = psiClass.superClass
            ?: return emptyList()
        if (parent.qualifiedName == CommonClassNames.JAVA_LANG_OBJECT) {
            return emptyList()
        }
        // generateSequence stops when the lambda returns null, so the walk ends at the class whose
        // superclass is Object or missing; for C extends B extends A, the result is B then A.
        return generateSequence(parent) {
            it.superClass?.takeIf {
                it.qualifiedName != CommonClassNames.JAVA_LANG_OBJECT
            }
        }
            .map {
                PsiTypeWrapper(
                    type = it.toPsiType(),
                    group = TypeWrapper.Group("Parents")
                )
            }
            .toList()
    }

}
