/*
 * Declares how a Java method is turned into a KafkaPropertiesMethod, plus a shared check for
 * whether a method looks like a Kafka properties builder.
 */
package com.telsaria.ampsbb.kafka.configuration.inspector

import com.telsaria.ampjpb.util.argumentAt
import com.telsaria.ampjpb.util.resolveValue
import com.telsaria.ampjpb.util.SpringConstants
import com.intellij.psi.PsiMethod
import com.intellij.psi.PsiMethodCallExpression
import com.intellij.psi.util.PsiTreeUtil

interface KafkaPropertiesMethodResolver {
    fun resolvePropertiesMethod(psiElement: PsiMethod): KafkaPropertiesMethod?

    companion object {
        // True only when the return type text is exactly Map<String,Object> and at least one
        // two-argument put call has a first argument that resolves to a value in
        // KAFKA_PROPERTIES_KEYS; the call scan runs only after the return type matches.
        fun isPropertiesMethod(psiMethod: PsiMethod): Boolean {
            return psiMethod.returnType
                ?.equalsToText("java.util.Map<java.lang.String,java.lang.Object>")
                ?: false
                    && PsiTreeUtil.findChildrenOfType(psiMethod, PsiMethodCallExpression::class.java).toList().any { call ->
                call.resolveMethod()?.let {
                    it.name == "put"
                        && it.parameterList.parametersCount == 2
                        && SpringConstants.KAFKA_PROPERTIES_KEYS.contains(
                        call.argumentAt(0).resolveValue()
                    )
                } ?: false
            }
        }
    }
}
