/*
 * Treats methods carrying an annotation from ImplicitUsageUtil.batchAnnotations as implicitly
 * used, and reports an implicit read exactly when the base class's isImplicitlyUsed holds.
 */
package com.telsaria.ampsbb.service.codeinsight

import org.jetbrains.uast.UAnnotated
import org.jetbrains.uast.UMethod

class SpringBatchImplicitUsageProvider : AnnotatedUElementImplicitUsageProvider() {

    override fun getSupportedElementClasses(): List<Class<out UAnnotated>> = listOf(UMethod::class.java)
    override fun getAnnotationFqnList(): Collection<String> = ImplicitUsageUtil.batchAnnotations
    override fun isImplicitRead(element: UAnnotated): Boolean = isImplicitlyUsed(element)
}
