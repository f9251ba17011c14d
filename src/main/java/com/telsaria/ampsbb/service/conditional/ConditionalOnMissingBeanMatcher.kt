/*
 * Handles Spring Boot's ConditionalOnMissingBean annotation through the inherited
 * BeanConditionalMatcher, with the opposite rule to the ConditionalOnBean matcher.
 */
package com.telsaria.ampsbb.service.conditional

import com.telsaria.ampsbb.service.BeanInfo
import com.intellij.psi.PsiAnnotation

class ConditionalOnMissingBeanMatcher : BeanConditionalMatcher("org.springframework.boot.autoconfigure.condition.ConditionalOnMissingBean") {

    override fun shouldSkipAnnotation(
        annotationPsi: PsiAnnotation,
        beanInfo: BeanInfo,
        resolvedBeans: List<BeanInfo>,
        matchingChain: ConditionalMatchingChain
    ): Boolean {
        // Skips only when getDependsOn returns an empty list.
        return getDependsOn(annotationPsi, beanInfo, resolvedBeans, matchingChain).isEmpty()
    }

}
