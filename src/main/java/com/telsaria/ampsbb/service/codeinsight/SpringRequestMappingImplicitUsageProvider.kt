/*
 * Lets the base provider mark methods and classes that carry any of ImplicitUsageUtil's
 * request-mapping annotations as implicitly used.
 */
package com.telsaria.ampsbb.service.codeinsight

import org.jetbrains.uast.UAnnotated
import org.jetbrains.uast.UClass
import org.jetbrains.uast.UMethod

class SpringRequestMappingImplicitUsageProvider : AnnotatedUElementImplicitUsageProvider() {

    override fun getSupportedElementClasses(): List<Class<out UAnnotated>> =
            listOf(UMethod::class.java, UClass::class.java)

    override fun getAnnotationFqnList(): List<String> =
            ImplicitUsageUtil.requestMappingAnnotations
}
