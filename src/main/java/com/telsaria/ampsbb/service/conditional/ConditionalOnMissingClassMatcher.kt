/*
 * Handles Spring Boot's ConditionalOnMissingClass annotation using the class lookup in
 * ClassConditionalMatcher.
 */
package com.telsaria.ampsbb.service.conditional

import com.telsaria.ampsbb.service.BeanInfo
import com.intellij.openapi.module.Module
import com.intellij.psi.PsiAnnotation

class ConditionalOnMissingClassMatcher(module: Module) : ClassConditionalMatcher(module, "org.springframework.boot.autoconfigure.condition.ConditionalOnMissingClass") {

    override fun shouldSkipAnnotation(
        annotationPsi: PsiAnnotation,
        beanInfo: BeanInfo,
        resolvedBeans: List<BeanInfo>,
        matchingChain: ConditionalMatchingChain
    ): Boolean {
        // Skips once any listed class resolves: with value ["a.B.class"] and a.B found, the list
        // is ["a.B"] and the result is true.
        return getDependsOn(annotationPsi, beanInfo, resolvedBeans, matchingChain).isNotEmpty()
    }
}
