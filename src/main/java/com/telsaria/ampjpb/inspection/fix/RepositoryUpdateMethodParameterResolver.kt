/*
 * Accepts a reference in any parameter type of the enclosing method. It takes the entity from the
 * parameter marked with MapStruct's MappingTarget annotation.
 */
package com.telsaria.ampjpb.inspection.fix

import com.telsaria.ampjpb.pojo.PojoBean
import com.telsaria.ampjpb.pojo.PojoBeanFactory
import com.intellij.psi.PsiMethod
import com.intellij.psi.PsiReference
import com.intellij.psi.impl.source.PsiClassReferenceType
import com.intellij.psi.util.PsiTreeUtil

class RepositoryUpdateMethodParameterResolver : DtoEntityResolver {
    override fun isAcceptable(ref: PsiReference): Boolean {
        val method = PsiTreeUtil.getParentOfType(ref.element, PsiMethod::class.java, true) ?: return false
        val types = method.parameterList.parameters
        // Any parameter position matches, not just the first.
        return types.any {
            ((it.type as? PsiClassReferenceType)?.reference == ref)
        }
    }

    override fun getEntity(ref: PsiReference): PojoBean? {
        val method = PsiTreeUtil.getParentOfType(ref.element, PsiMethod::class.java, true) ?: return null
        val entityClass = method.parameterList.parameters
            .firstOrNull { it.hasAnnotation("org.mapstruct.MappingTarget") }
            ?.let { (it.type as? PsiClassReferenceType)?.resolve() }
            ?: return null
        return PojoBeanFactory.getBean(entityClass)
    }
}
