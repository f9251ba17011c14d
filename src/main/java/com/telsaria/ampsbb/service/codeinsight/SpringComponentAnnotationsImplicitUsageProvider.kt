/*
 * Covers fields and methods carrying one of the injection annotations. Writes depend on the
 * inherited check alone, while reads also require the enclosing class to pass
 * InjectionUtils.isSpringComponent.
 */
package com.telsaria.ampsbb.service.codeinsight

import com.telsaria.ampjpb.util.InjectionUtils
import org.jetbrains.uast.UAnnotated
import org.jetbrains.uast.UField
import org.jetbrains.uast.UMethod
import org.jetbrains.uast.getContainingUClass

class SpringComponentAnnotationsImplicitUsageProvider : AnnotatedUElementImplicitUsageProvider() {

    override fun getSupportedElementClasses(): List<Class<out UAnnotated>> {
        return listOf(UField::class.java, UMethod::class.java)
    }
    override fun isImplicitRead(element: UAnnotated): Boolean {
        if (isImplicitlyUsed(element)) {
            // A member with no containing class, or whose class has no Java PSI, is never reported
            // as read, even when the annotation check passes.
            val javaPsi = element.getContainingUClass()?.javaPsi ?: return false
            return InjectionUtils.isSpringComponent(javaPsi)
        }
        return false
    }

    override fun isImplicitWrite(element: UAnnotated): Boolean {
        return isImplicitlyUsed(element)
    }
    override fun getAnnotationFqnList(): Set<String> {
        return ImplicitUsageUtil.injectionAnnotations
    }
}
