/*
 * Marks classes annotated with OpenAPIDefinition as implicitly used, through the annotation
 * matching in AnnotatedUElementImplicitUsageProvider.
 */
package com.telsaria.ampsbb.service.codeinsight

import org.jetbrains.uast.UAnnotated
import org.jetbrains.uast.UClass

class OasImplicitUsageProvider : AnnotatedUElementImplicitUsageProvider() {

    override fun getSupportedElementClasses(): List<Class<out UAnnotated>> = listOf(UClass::class.java)
    override fun getAnnotationFqnList(): Collection<String> = listOf("io.swagger.v3.oas.annotations.OpenAPIDefinition")
}
