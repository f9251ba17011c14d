/*
 * Treats messaging handler methods as implicitly used, and also as implicitly read and written.
 * First the base provider looks for one of the listed annotations directly on the method. If none
 * is found, the method's class must be a Spring bean candidate in a Spring project, and the method
 * must carry an annotation meta-annotated with MessageMapping.
 */
package com.telsaria.ampsbb.service.codeinsight

import com.telsaria.ampjpb.util.module
import com.intellij.codeInsight.AnnotationUtil
import com.intellij.psi.PsiMethod
import org.jetbrains.uast.UAnnotated
import org.jetbrains.uast.UMethod

class SpringMessagingImplicitUsageProvider :
        AnnotatedUElementImplicitUsageProvider() {

    override fun getSupportedElementClasses(): List<Class<out UAnnotated>> = listOf(UMethod::class.java)
    override fun getAnnotationFqnList(): Collection<String> = ImplicitUsageUtil.messagingAnnotations

    override fun isImplicitlyUsed(uElement: UAnnotated): Boolean {
        if (super.isImplicitlyUsed(uElement)) {
            return true
        }
        val uMethod = uElement as? UMethod ?: return false
        val method = uMethod.javaPsi ?: return false

        val clazz = method.containingClass ?: return false
        // The bean-candidate check comes first, so the module lookup and meta-annotation search
        // run only for candidate classes.
        return ImplicitUsageUtil.isSpringBeanCandidateClassInSpringProject(clazz)
                && isMetaAnnotated(method)
    }

    /**
     * Check if method meta annotated with @MessageMapping
     */
    private fun isMetaAnnotated(method: PsiMethod): Boolean {
        val module = method.module ?: return false

        val metaAnnotations = ImplicitUsageUtil.getMetaAnnotations(
                module, "org.springframework.messaging.handler.annotation.MessageMapping")
        // Flags 0 requests no hierarchy or external checks, so only annotations on this method
        // itself are matched.
        return AnnotationUtil.isAnnotated(method, metaAnnotations, 0)
    }

    /**
     * Read and write reuse the same usage test, so any such method counts as both.
     */
    override fun isImplicitRead(element: UAnnotated): Boolean = isImplicitlyUsed(element)
    override fun isImplicitWrite(element: UAnnotated): Boolean = isImplicitlyUsed(element)
}
