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
        // Returns true only when none of the listed classes resolves in the module scope; any
        // resolving class gives false.
        return getDependsOn(annotationPsi, beanInfo, resolvedBeans, matchingChain).isEmpty()
    }
}
