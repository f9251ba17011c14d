/*
 * A resolver that scans the calls made inside a method, picks the first whose callee's return type
 * matches fqn, and passes that callee to the wrapped resolver.
 */
package com.telsaria.ampsbb.kafka.configuration.inspector

import com.telsaria.ampintellij.cachedValue
import com.telsaria.ampjpb.util.fqnWithoutGenerics
import com.intellij.psi.PsiMethod
import com.intellij.psi.PsiMethodCallExpression
import com.intellij.psi.util.PsiTreeUtil

class MethodWithFactoryMethodResolver(
    val resolver: KafkaPropertiesMethodResolver,
    private val fqn: String
) : KafkaPropertiesMethodResolver {
    override fun resolvePropertiesMethod(psiElement: PsiMethod): KafkaPropertiesMethod? {
        // The result is wrapped in cachedValue on psiElement; it is null when no call resolves, no
        // callee's return type matches fqn, or the wrapped resolver returns null.
        return psiElement.cachedValue {
            PsiTreeUtil.findChildrenOfType(psiElement, PsiMethodCallExpression::class.java)
                .toList()
                .mapNotNull { it.resolveMethod() }
                .firstOrNull {
                    it.returnType?.fqnWithoutGenerics() == fqn
                }?.let {
                    resolver.resolvePropertiesMethod(it)
                }
        }
    }

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (javaClass != other?.javaClass) return false

        other as MethodWithFactoryMethodResolver

        // Equality and hashCode use only the wrapped resolver, so two instances that differ only
        // in fqn compare equal.
        return resolver == other.resolver
    }

    override fun hashCode(): Int {
        return resolver.hashCode()
    }
}
