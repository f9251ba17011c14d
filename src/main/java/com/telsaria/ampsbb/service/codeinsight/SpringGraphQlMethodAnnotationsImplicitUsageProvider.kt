/*
 * Reports methods carrying any of the mapping annotations listed in SpringClasses.GraphQL as
 * implicitly used, with matching left entirely to the inherited provider.
 */
package com.telsaria.ampsbb.service.codeinsight

import com.telsaria.ampsbb.SpringClasses
import org.jetbrains.uast.UAnnotated
import org.jetbrains.uast.UMethod

class SpringGraphQlMethodAnnotationsImplicitUsageProvider : AnnotatedUElementImplicitUsageProvider() {

    override fun getSupportedElementClasses(): List<Class<out UAnnotated>> {
        return listOf(UMethod::class.java)
    }
    override fun getAnnotationFqnList(): List<String> {
        return SpringClasses.GraphQL.mappingAnnotations
    }
}
