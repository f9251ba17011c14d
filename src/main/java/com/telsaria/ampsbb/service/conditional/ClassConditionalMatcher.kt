/*
 * Shared base for matchers whose condition names classes: subclasses give the annotation name and
 * decide skipping from whether getDependsOn finds any listed class in the module, its dependencies
 * or libraries.
 */
package com.telsaria.ampsbb.service.conditional

import com.telsaria.ampjpb.util.StudioAnnotationUtil
import com.telsaria.ampsbb.service.BeanInfo
import com.intellij.openapi.module.Module
import com.intellij.psi.JavaPsiFacade
import com.intellij.psi.PsiAnnotation

abstract class ClassConditionalMatcher(
    val module: Module,
    conditionalAnnotationFqn: String
) : AnnotatedConditionalMatcher(conditionalAnnotationFqn) {

    private val javaPsiFacade = JavaPsiFacade.getInstance(module.project)

    // Class names from the annotation's "value" and "name" attributes that resolve in the module scope
    fun getDependsOn(
        annotationPsi: PsiAnnotation,
        beanInfo: BeanInfo,
        resolvedBeans: List<BeanInfo>,
        matchingChain: ConditionalMatchingChain
    ): List<String> {
        // An entry such as "a.B.class" becomes "a.B" before lookup.
        val valueClasses = StudioAnnotationUtil.getArrayAttributeValue(annotationPsi, "value").map { it.replace(".class", "") }
        val nameClasses = StudioAnnotationUtil.getArrayAttributeValue(annotationPsi, "name")
        // Passing false leaves test sources out of the search scope; names that do not resolve are
        // dropped, and a name listed twice stays twice.
        return (valueClasses + nameClasses).filter { javaPsiFacade.findClass(it.replace(".class", ""), module.getModuleWithDependenciesAndLibrariesScope(false)) != null }
    }
}
