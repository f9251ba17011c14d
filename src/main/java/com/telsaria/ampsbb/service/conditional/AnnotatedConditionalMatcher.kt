/*
 * Decides whether a bean is skipped because of one conditional annotation, named by its fully
 * qualified name. The annotation is looked for on the bean's class, or on its initMethod and that
 * method's declaring class. shouldSkip returns at once for beans already skipped.
 * beanShouldBeSkipped finds the annotation and narrows the other beans, then hands both to the
 * subclass's shouldSkipAnnotation. The chain is passed along so the subclass can re-check other
 * beans.
 */
package com.telsaria.ampsbb.service.conditional

import com.telsaria.ampsbb.service.BeanInfo
import com.intellij.psi.PsiAnnotation

abstract class AnnotatedConditionalMatcher(
        private val conditionalAnnotationFqn: String
): ConditionalMatcher {

    override fun shouldSkip(beanInfo: BeanInfo,
                            resolvedBeans: List<BeanInfo>,
                            conditionalChain: ConditionalMatchingChain): Boolean {
        if (beanInfo.isSkipped) return true

        return beanShouldBeSkipped(beanInfo, resolvedBeans, conditionalChain)
    }

    protected fun beanShouldBeSkipped(beanInfo: BeanInfo,
                                      activeBeans: List<BeanInfo>,
                                      conditionalChain: ConditionalMatchingChain): Boolean {
        // With an initMethod, the annotation on the method and the one on its containing class are
        // each tested, and either match skips the bean. Without an initMethod, only the bean
        // class's annotation counts.
        return if (beanInfo.initMethod != null) {
            val shouldSkipByMethod = methodAnnotation(beanInfo)
                    ?.let {
                        // Drops beans from the same initMethod so the condition never matches the
                        // bean against itself.
                        val methodBeans = activeBeans
                                .filterNot { it.isSkipped }
                                .filterNot { it.initMethod == beanInfo.initMethod }
                        shouldSkipAnnotation(it, beanInfo, methodBeans, conditionalChain)
                    }
                    ?: false

            val shouldSkipByConfiguration = declaredConfigurationAnnotation(beanInfo)
                    ?.let {
                        // Drops every bean whose initMethod shares this declaring class, which
                        // includes this bean.
                        val configBeans = activeBeans
                                .filterNot { it.isSkipped }
                                .filterNot { it.initMethod?.containingClass == beanInfo.initMethod?.containingClass }
                        shouldSkipAnnotation(it, beanInfo, configBeans, conditionalChain)
                    }
                    ?: false

            // Both checks always run; a missing annotation makes its side false.
            shouldSkipByMethod || shouldSkipByConfiguration
        } else {
            // The bean class's annotation is used here, and other beans with the same beanFqn are
            // excluded.
            classAnnotation(beanInfo)
                    ?.let {
                        shouldSkipAnnotation(
                                it,
                                beanInfo,
                                activeBeans
                                        .filterNot { it.isSkipped }
                                        .filterNot { it.beanFqn == beanInfo.beanFqn },
                                conditionalChain
                        )
                    }
                    ?: false
        }
    }

    private fun classAnnotation(beanInfo: BeanInfo): PsiAnnotation? =
            beanInfo.beanClass
                    ?.getAnnotation(conditionalAnnotationFqn)

    private fun declaredConfigurationAnnotation(beanInfo: BeanInfo): PsiAnnotation? =
            beanInfo.initMethod
                    ?.containingClass
                    ?.getAnnotation(conditionalAnnotationFqn)

    private fun methodAnnotation(beanInfo: BeanInfo): PsiAnnotation? =
            beanInfo.initMethod?.getAnnotation(conditionalAnnotationFqn)

    /**
     * Subclasses decide per annotation; resolvedBeans already excludes skipped beans and the
     * bean's own group.
     */
    abstract fun shouldSkipAnnotation(annotationPsi: PsiAnnotation,
                                      beanInfo: BeanInfo,
                                      resolvedBeans: List<BeanInfo>,
                                      matchingChain: ConditionalMatchingChain): Boolean
}
