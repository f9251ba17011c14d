/*
 * Flags methods carrying any annotation from ImplicitUsageUtil.integrationAnnotations as
 * implicitly used, and answers read and write queries with the same inherited isImplicitlyUsed
 * check.
 */
package com.telsaria.ampsbb.service.codeinsight

import org.jetbrains.uast.UAnnotated
import org.jetbrains.uast.UMethod

class SpringIntegrationImplicitUsageProvider : AnnotatedUElementImplicitUsageProvider() {

    override fun getSupportedElementClasses(): List<Class<out UAnnotated>> {
        return listOf(UMethod::class.java)
    }
    override fun getAnnotationFqnList(): Collection<String> {
        return ImplicitUsageUtil.integrationAnnotations
    }

    /**
     * Both overrides return the same value, so a method is reported as both read and written or as
     * neither.
     */
    override fun isImplicitRead(element: UAnnotated): Boolean {
        return isImplicitlyUsed(element)
    }

    override fun isImplicitWrite(element: UAnnotated): Boolean {
        return isImplicitlyUsed(element)
    }
}
