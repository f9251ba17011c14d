/*
 * Finds the Kafka properties method used inside a factory method. It resolves every method call in
 * the body to its target, drops calls that do not resolve, and wraps the first target that
 * isPropertiesMethod accepts; it returns null if none match.
 */
package com.telsaria.ampsbb.kafka.configuration.inspector

import com.telsaria.ampintellij.cachedValue
import com.intellij.psi.PsiMethod
import com.intellij.psi.PsiMethodCallExpression
import com.intellij.psi.util.PsiTreeUtil

class FactoryMethodResolver : KafkaPropertiesMethodResolver {
    override fun resolvePropertiesMethod(psiElement: PsiMethod): KafkaPropertiesMethod? {
        return psiElement.cachedValue {
            PsiTreeUtil.findChildrenOfType(psiElement, PsiMethodCallExpression::class.java)
                .toList()
                .mapNotNull { it.resolveMethod() }
                .firstOrNull { KafkaPropertiesMethodResolver.isPropertiesMethod(it) }
                ?.let(::KafkaPropertiesMethod)
        }
    }

    /**
     * The resolver has no fields, so any two instances of exactly this class are equal, and
     * hashCode uses the class so it agrees with equals.
     */
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        return javaClass == other?.javaClass
    }

    override fun hashCode(): Int = javaClass.hashCode()
}
