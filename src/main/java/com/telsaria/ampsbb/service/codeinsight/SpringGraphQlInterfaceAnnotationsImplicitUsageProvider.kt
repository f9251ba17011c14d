/*
 * Reports classes annotated with GraphQlRepository as implicitly used, relying entirely on the
 * inherited provider for matching.
 */
package com.telsaria.ampsbb.service.codeinsight

import org.jetbrains.uast.UAnnotated
import org.jetbrains.uast.UClass

class SpringGraphQlInterfaceAnnotationsImplicitUsageProvider : AnnotatedUElementImplicitUsageProvider() {

    override fun getSupportedElementClasses(): List<Class<out UAnnotated>> {
        return listOf(UClass::class.java)
    }
    override fun getAnnotationFqnList(): List<String> {
        return listOf("org.springframework.graphql.data.GraphQlRepository")
    }
}
