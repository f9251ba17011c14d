/*
 * Handles Spring Boot's ConditionalOnBean annotation through the inherited BeanConditionalMatcher.
 */
package com.telsaria.ampsbb.service.conditional

import com.telsaria.ampsbb.service.BeanInfo
import com.intellij.psi.PsiAnnotation

class ConditionalOnBeanMatcher : BeanConditionalMatcher("org.springframework.boot.autoconfigure.condition.ConditionalOnBean") {

    override fun shouldSkipAnnotation(
        annotationPsi: PsiAnnotation,
        beanInfo: BeanInfo,
        resolvedBeans: List<BeanInfo>,
        matchingChain: ConditionalMatchingChain
    ): Boolean {
        // The bean is skipped whenever getDependsOn yields at least one entry, and kept when the
        // list is empty.
        return getDependsOn(annotationPsi, beanInfo, resolvedBeans, matchingChain).isNotEmpty()
    }

}
