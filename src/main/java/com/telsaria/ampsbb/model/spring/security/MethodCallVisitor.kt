/*
 * Records each visited expression in resultMap under its receiver's class FQN and then its method
 * name, so for http.csrf() the csrf call lands under http's class and "csrf"; the sets keep
 * first-seen order and drop repeats.
 */
package com.telsaria.ampsbb.model.spring.security

import com.intellij.psi.PsiType
import org.jetbrains.uast.UExpression

class MethodCallVisitor(private val resultMap: MutableMap<String, MutableMap<String, LinkedHashSet<UExpression>>>) : AbstractMethodVisitor() {

    override fun processElement(uExpression: UExpression, methodName: String?,
                                receiverType: PsiType?, returnType: PsiType?) {

        if (methodName == null) return

        if (receiverType != null) {
            val receiverFqn = receiverType.toClassFqn() ?: return

            resultMap.getOrPut(receiverFqn) { LinkedHashMap() }
                    .getOrPut(methodName) { LinkedHashSet() }
                    .add(uExpression)
        }
    }
}
