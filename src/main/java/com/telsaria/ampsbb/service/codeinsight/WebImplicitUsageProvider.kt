/*
 * Has the base provider treat classes, and no methods or fields, that carry a listed web
 * annotation as implicitly used.
 */
package com.telsaria.ampsbb.service.codeinsight

import org.jetbrains.uast.UAnnotated
import org.jetbrains.uast.UClass

class WebImplicitUsageProvider : AnnotatedUElementImplicitUsageProvider() {

    override fun getSupportedElementClasses(): List<Class<out UAnnotated>> =
            listOf(UClass::class.java)

    override fun getAnnotationFqnList(): Collection<String> =
            ImplicitUsageUtil.webAnnotations
}
