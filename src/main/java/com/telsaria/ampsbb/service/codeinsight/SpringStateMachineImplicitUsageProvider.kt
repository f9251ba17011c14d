/*
 * Marks state machine methods and classes that carry a listed annotation as implicitly used, with
 * the matching done by the base provider.
 */
package com.telsaria.ampsbb.service.codeinsight

import org.jetbrains.uast.UAnnotated
import org.jetbrains.uast.UClass
import org.jetbrains.uast.UMethod

class SpringStateMachineImplicitUsageProvider : AnnotatedUElementImplicitUsageProvider() {

    override fun getSupportedElementClasses(): List<Class<out UAnnotated>> =
            listOf(UMethod::class.java, UClass::class.java)

    override fun getAnnotationFqnList(): Collection<String> =
            ImplicitUsageUtil.stateMachineAnnotations

    /**
     * Implicit reads follow the usage test; writes are left to the base class.
     */
    override fun isImplicitRead(element: UAnnotated): Boolean = isImplicitlyUsed(element)
}
