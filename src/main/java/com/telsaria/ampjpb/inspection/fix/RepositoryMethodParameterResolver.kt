/*
 * Accepts a reference only when it is the type of the enclosing method's first parameter. It then
 * takes the entity from the class named by that method's return type.
 */
package com.telsaria.ampjpb.inspection.fix

import com.telsaria.ampjpb.pojo.PojoBean
import com.telsaria.ampjpb.pojo.PojoBeanFactory
import com.intellij.psi.PsiClass
import com.intellij.psi.PsiMethod
import com.intellij.psi.PsiReference
import com.intellij.psi.impl.source.PsiClassReferenceType
import com.intellij.psi.util.PsiTreeUtil

class RepositoryMethodParameterResolver : DtoEntityResolver {
    override fun isAcceptable(ref: PsiReference): Boolean {
        // strict=true starts the search above the reference's own element.
        val method = PsiTreeUtil.getParentOfType(ref.element, PsiMethod::class.java, true) ?: return false
        val type = method.parameterList.parameters.firstOrNull()?.type as? PsiClassReferenceType ?: return false
        // References in the return type or in later parameters are rejected.
        return type.reference == ref
    }

    override fun getEntity(ref: PsiReference): PojoBean? {
        val method = PsiTreeUtil.getParentOfType(ref.element, PsiMethod::class.java, true) ?: return null
        // Primitive or unresolvable return types give null.
        val entityClass = (method.returnType as? PsiClassReferenceType)?.reference?.resolve() as? PsiClass
            ?: return null
        return PojoBeanFactory.getBean(entityClass)
    }
}
