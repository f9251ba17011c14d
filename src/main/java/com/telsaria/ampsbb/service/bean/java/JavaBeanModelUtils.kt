/*
 * Finds, inside a Java method that builds and returns a bean, the expressions that give a property
 * its value: the constructor on the return path, the returned class, the matching constructor
 * argument, and the last setter call on the returned variable. The return-based lookups start from
 * the first PsiReturnStatement found under the method. The reader and writer call
 * findConstructorPropertySetter and findExistPropertySetter, then readMethodValue on the setter
 * found.
 */
package com.telsaria.ampsbb.service.bean.java

import com.telsaria.ampintellij.util.capitalize
import com.telsaria.ampjpb.util.toPsiClass
import com.intellij.psi.PsiClass
import com.intellij.psi.PsiElement
import com.intellij.psi.PsiExpression
import com.intellij.psi.PsiExpressionList
import com.intellij.psi.PsiJavaToken
import com.intellij.psi.PsiLocalVariable
import com.intellij.psi.PsiMethod
import com.intellij.psi.PsiMethodCallExpression
import com.intellij.psi.PsiNewExpression
import com.intellij.psi.PsiReferenceExpression
import com.intellij.psi.PsiReturnStatement
import com.intellij.psi.util.PsiTreeUtil
import com.intellij.psi.PsiCall

object JavaBeanModelUtils {

    /**
     * Two return shapes are handled. With `return new Foo(..)` the result is the first new
     * expression under the return. With `return foo;` it is the first new expression in foo's
     * local declaration. A returned field or parameter gives null.
     */
    fun findReturnTypeConstructor(psiMethod: PsiMethod): PsiNewExpression? {
        val bodyReturnNode = PsiTreeUtil.findChildOfType(psiMethod, PsiReturnStatement::class.java) ?: return null

        val returnValue = bodyReturnNode.returnValue
        val returnValueReference = returnValue as? PsiReferenceExpression

        if (returnValueReference == null) {

            return PsiTreeUtil.findChildOfType(bodyReturnNode, PsiNewExpression::class.java)
        }
        val resolvedReference = returnValueReference.resolve() as? PsiLocalVariable ?: return null
        return PsiTreeUtil.findChildOfType(resolvedReference, PsiNewExpression::class.java)
    }

    fun findReturnClass(psiMethod: PsiMethod): PsiClass? {
        val bodyReturnNode = PsiTreeUtil.findChildOfType(psiMethod, PsiReturnStatement::class.java) ?: return null

        val returnValue = bodyReturnNode.returnValue
        val returnValueReference = returnValue as? PsiReferenceExpression

        if (returnValueReference == null) {
            val returnExpression = PsiTreeUtil.findChildOfType(bodyReturnNode, PsiNewExpression::class.java) ?: return null

            // For `return new Base() { ... }`, the class reported is the anonymous class's base
            // type, not the anonymous class itself.
            val anonymousClass = returnExpression.anonymousClass
            if (anonymousClass != null) {
                return anonymousClass.baseClassReference.resolve() as? PsiClass
            }
            return returnExpression.classReference?.resolve() as? PsiClass
        } else {
            // The returned reference must resolve to a local variable, and its declared type, not
            // the constructed one, decides the class.
            val resolvedReference = returnValueReference.resolve() as? PsiLocalVariable

            return resolvedReference?.type?.toPsiClass(psiMethod.project)
        }
    }

    fun findConstructorPropertySetter(psiMethod: PsiMethod, propertyName: String): PsiExpression? {
        val constructor = JavaBeanModelUtils.findReturnTypeConstructor(psiMethod) ?: return null
        return getConstructorParameterReference(constructor, propertyName)
    }

    private fun getConstructorParameterReference(constructor: PsiNewExpression, propertyName: String): PsiExpression? {
        // If the constructor cannot be resolved, the lookup ends with null.
        val resolvedConstructor = constructor.resolveMethod()
                ?: return null

        val constructorParameters = resolvedConstructor.parameterList

        val parameters = constructorParameters.parameters

        // Matches by parameter name, then uses that index among the call's arguments. For
        // Foo(String host, int port) and property port, index 1 picks 8080 out of `new Foo("h",
        // 8080)`.
        val parameter = parameters.firstOrNull {
            it.name == propertyName
        }

        val valuePosition = parameters.indexOf(parameter)

        if (valuePosition < 0) {
            return null
        }

        val expressionList = PsiTreeUtil.findChildOfType(constructor, PsiExpressionList::class.java)

        val expressions = expressionList?.expressions

        // Uses the parameter index as the argument index, so an argument list shorter than the
        // parameters gives null.
        return expressions?.getOrNull(valuePosition)
    }

    fun findExistPropertySetter(psiMethod: PsiMethod, propertyName: String): PsiMethodCallExpression? {
        val bodyReturnNode = PsiTreeUtil.findChildOfType(psiMethod, PsiReturnStatement::class.java) ?: return null

        val returnValue = bodyReturnNode.returnValue
        // Only the `return variable;` form is considered, and the calls searched are those made on
        // whatever that reference resolves to.
        val returnValueReference = returnValue as? PsiReferenceExpression ?: return null
        val resolvedReference = returnValueReference.resolve()

        val propertySetterName = "set${propertyName.capitalize()}"

        // Each reference resolving to the returned variable is mapped to its nearest enclosing
        // call and kept if that call is named set<Property>. lastOrNull picks the last match in
        // tree order, so of two setPort calls the later one wins.
        return PsiTreeUtil.findChildrenOfType(psiMethod, PsiReferenceExpression::class.java).asSequence()
                .filter {
                    it.resolve() == resolvedReference
                }
                .mapNotNull {
                    val parentMethodCall = PsiTreeUtil.getParentOfType(it, PsiMethodCallExpression::class.java)
                    if (parentMethodCall?.methodExpression?.referenceName == propertySetterName) parentMethodCall else null
                }
                .lastOrNull()
    }

    /**
     * Skips the parenthesis and comma tokens and returns the first other child. For
     * `foo.setPort(8080)` that is the 8080 expression, and any extra arguments are ignored.
     */
    fun readMethodValue(call: PsiCall): PsiElement? {
        val parameterList = call.argumentList ?: return null
        return parameterList.children?.firstOrNull { it !is PsiJavaToken }
    }
}
