/*
 * Treats methods and classes carrying an annotation from ImplicitUsageUtil.aopAnnotations as
 * implicitly used, and reports an implicit write whenever the base class's isImplicitlyUsed holds
 * for the element.
 */
package com.telsaria.ampsbb.service.codeinsight

import org.jetbrains.uast.UAnnotated
import org.jetbrains.uast.UClass
import org.jetbrains.uast.UMethod

class SpringAopImplicitUsageProvider : AnnotatedUElementImplicitUsageProvider() {

    override fun getSupportedElementClasses(): List<Class<out UAnnotated>> = listOf(UMethod::class.java, UClass::class.java)
    override fun getAnnotationFqnList(): Collection<String> = ImplicitUsageUtil.aopAnnotations
    override fun isImplicitWrite(element: UAnnotated): Boolean = isImplicitlyUsed(element)
}
