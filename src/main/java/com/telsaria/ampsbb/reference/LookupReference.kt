/*
 * Completes a bean name for a lookup method by taking the class returned by the method that
 * encloses the annotation and listing beans of that class or its subtypes.
 */
package com.telsaria.ampsbb.reference

import com.intellij.psi.PsiClassType
import com.intellij.psi.PsiElement
import com.intellij.psi.util.InheritanceUtil
import org.jetbrains.uast.UExpression
import org.jetbrains.uast.UMethod
import org.jetbrains.uast.UastUtils

class LookupReference(uExpression: UExpression, sourcePsi: PsiElement)
    : SpringAnnotationsBeanNameReference(uExpression, sourcePsi) {

    override fun getCompletionId(): String {
        return "annotation_bean_name.lookup"
    }

    override fun getVariants(): Array<Any> {
        val uMethod = UastUtils.getParentOfType(uExpression, UMethod::class.java, true) ?: return emptyArray<Any>()
        // A primitive or void return type is not a PsiClassType, and a class type that fails to
        // resolve gives null, so both cases offer nothing.
        val type = uMethod.returnType as? PsiClassType ?: return emptyArray<Any>()
        val pc = type.resolve() ?: return emptyArray<Any>()

        return queryAllBeans { bean ->
            InheritanceUtil.isInheritorOrSelf(bean.beanClass, pc, true)
        }
    }
}
