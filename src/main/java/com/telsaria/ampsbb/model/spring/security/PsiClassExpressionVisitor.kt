/*
 * Indexes visited expressions in resultMap by class FQN. Each expression goes under the FQN of its
 * return type. A call that resolves to a customizer method and uses the customizer default
 * argument also has its first argument filed under the customizer type's FQN. The sets keep first
 * insertion order and ignore repeats.
 */
package com.telsaria.ampsbb.model.spring.security

import com.telsaria.ampintellij.util.resolveMethod
import com.telsaria.ampsbb.model.spring.security.uast.isCustomizer
import com.telsaria.ampsbb.model.spring.security.uast.isCustomizerDefaultArgument
import com.intellij.psi.PsiType
import org.jetbrains.uast.UCallExpression
import org.jetbrains.uast.UExpression

class PsiClassExpressionVisitor(private val resultMap: MutableMap<String, LinkedHashSet<UExpression>>) : AbstractMethodVisitor() {

    override fun processElement(uExpression: UExpression, methodName: String?,
                                receiverType: PsiType?, returnType: PsiType?) {
        if (uExpression is UCallExpression) {
            val resolveMethod = uExpression.resolveMethod()

            if (resolveMethod != null &&
                    resolveMethod.isCustomizer() &&
                    uExpression.isCustomizerDefaultArgument()) {

                val customizerType = resolveMethod.resolveCustomizerType()?.toClassFqn()
                if (customizerType != null) {
                    resultMap.getOrPut(customizerType) { LinkedHashSet() }
                            .add(uExpression.valueArguments.first())
                }
            }
        }

        if (returnType != null) {
            // Returns without recording when the return type has no class FQN; any customizer
            // entry made above is already stored by then.
            val returnFqn = returnType.toClassFqn() ?: return

            resultMap.getOrPut(returnFqn) { LinkedHashSet() }
                    .add(uExpression)
        }
    }
}
