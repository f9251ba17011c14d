/*
 * Marks Spring MVC handler parameters that carry one of the listed annotations as implicitly used.
 * This only applies in modules where ImplicitUsageUtil reports custom interceptors.
 */
package com.telsaria.ampsbb.service.codeinsight

import com.telsaria.ampjpb.util.module
import org.jetbrains.uast.UAnnotated
import org.jetbrains.uast.UParameter

class SpringMVCParameterImplicitUsageProvider : AnnotatedUElementImplicitUsageProvider() {

    override fun getSupportedElementClasses(): List<Class<out UAnnotated>> =
            listOf(UParameter::class.java)

    override fun getAnnotationFqnList(): Collection<String> =
            ImplicitUsageUtil.mvcParameterAnnotations

    override fun isAcceptableElement(uElement: UAnnotated): Boolean {
        if (!super.isAcceptableElement(uElement))
            return false
        // The base acceptance check runs first. Elements that are not parameters, or that have no
        // module, are rejected.
        val uParameter = uElement as? UParameter ?: return false

        val module = uParameter.module ?: return false
        return ImplicitUsageUtil.hasCustomInterceptors(module)
    }
}
