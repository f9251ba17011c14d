/*
 * Resolves and completes the method name written in a Bean initMethod or destroyMethod value.
 * getVariants and resolve share one chain: the enclosing UMethod, its class-typed return type, the
 * resolved class, then every parameterless non-constructor method of that class and of its
 * supertypes except Object.
 */
package com.telsaria.ampsbb.reference

import com.telsaria.ampjpb.reference.hard.JpabStringLiteralHardReference
import com.telsaria.ampjpb.util.getAllSupersExceptObject
import com.telsaria.ampsbb.msg.SpringBundle
import com.intellij.psi.PsiClass
import com.intellij.psi.PsiClassType
import com.intellij.psi.PsiElement
import com.intellij.psi.PsiMethod
import com.intellij.psi.PsiReferenceBase
import org.jetbrains.uast.UExpression
import org.jetbrains.uast.UMethod
import org.jetbrains.uast.UastUtils

/**
 * The constructor throws if the expression has no source PSI. Passing false makes the reference
 * not soft, so a name that fails to resolve is reported with the message pattern below.
 */
class BeanLifecycleReference(
        private val uExpression: UExpression
) : PsiReferenceBase<PsiElement>(uExpression.sourcePsi!!, false), JpabStringLiteralHardReference {

    override fun getVariants(): Array<Any> {
        val uMethod = UastUtils.getParentOfType(uExpression, UMethod::class.java, true) ?: return emptyArray()
        val type = uMethod.returnType as? PsiClassType ?: return emptyArray()
        val pc = type.resolve() ?: return emptyArray()
        return getAcceptableMethodsForInitDestroy(pc).toTypedArray<Any>()
    }

    override fun resolve(): PsiElement? {
        val methodName = UastUtils.evaluateString(uExpression)
        if (methodName.isNullOrEmpty()) {
            return null
        }

        val uMethod = UastUtils.getParentOfType(uExpression, UMethod::class.java, true) ?: return null
        val type = uMethod.returnType as? PsiClassType ?: return null
        val pc = type.resolve() ?: return null
        // The class's own methods come before inherited ones, so a method declared in the class
        // wins over a same-named super method. For example, if the class has start() and
        // start(int), "start" resolves to start() because the overload with a parameter is
        // filtered out.
        return getAcceptableMethodsForInitDestroy(pc).firstOrNull { it.name == methodName }
    }

    override fun getUnresolvedMessagePattern(): String {
        return SpringBundle.message("inspection.cantFindMethodByName")
    }

    private fun getAcceptableMethodsForInitDestroy(psiClass: PsiClass): List<PsiMethod> {
        return getAllMethodsExceptObject(psiClass)
                .filter { it.isAcceptableForInitDestroy() }
                .toList()
    }

    private fun getAllMethodsExceptObject(psiClass: PsiClass): Sequence<PsiMethod> {
        return psiClass.methods.asSequence() +
                psiClass.getAllSupersExceptObject().asSequence().flatMap { it.methods.asSequence() }
    }

    private fun PsiMethod.isAcceptableForInitDestroy(): Boolean {
        return !this.hasParameters() && !this.isConstructor
    }

}
