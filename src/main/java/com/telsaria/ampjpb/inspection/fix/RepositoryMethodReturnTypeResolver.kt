/*
 * Mirror of the parameter resolver. It accepts a reference only when it is the enclosing method's
 * return type, and builds the entity from the class of the first parameter.
 */
package com.telsaria.ampjpb.inspection.fix

import com.telsaria.ampjpb.pojo.PojoBean
import com.telsaria.ampjpb.pojo.PojoBeanFactory
import com.intellij.psi.PsiMethod
import com.intellij.psi.PsiReference
import com.intellij.psi.impl.source.PsiClassReferenceType
import com.intellij.psi.util.PsiTreeUtil

class RepositoryMethodReturnTypeResolver: DtoEntityResolver {
    override fun isAcceptable(ref: PsiReference): Boolean {
        val method = PsiTreeUtil.getParentOfType(ref.element, PsiMethod::class.java, true) ?: return false
        val type = method.returnType as? PsiClassReferenceType ?: return false
        // Parameter type references never match here.
        return type.reference == ref
    }

    override fun getEntity(ref: PsiReference): PojoBean? {
        val method = PsiTreeUtil.getParentOfType(ref.element, PsiMethod::class.java, true) ?: return null
        // A method with no parameters, or whose first parameter type does not resolve, yields
        // null.
        val entityClass = (method.parameterList.parameters.firstOrNull()?.type as? PsiClassReferenceType)?.resolve()
            ?: return null
        return PojoBeanFactory.getBean(entityClass)
    }
}
