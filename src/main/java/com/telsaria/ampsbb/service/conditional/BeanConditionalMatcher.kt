/*
 * Collects the beans that an on-bean conditional annotation refers to. Classes listed in its value
 * attribute are tried first, and names in its name attribute are the fallback.
 */
package com.telsaria.ampsbb.service.conditional

import com.telsaria.ampjpb.util.StudioAnnotationUtil
import com.telsaria.ampsbb.service.BeanInfo
import com.intellij.psi.PsiAnnotation
import com.intellij.psi.util.InheritanceUtil

abstract class BeanConditionalMatcher(
        conditionalAnnotationFqn: String
): AnnotatedConditionalMatcher(conditionalAnnotationFqn) {

    fun getDependsOn(annotationPsi: PsiAnnotation,
                     beanInfo: BeanInfo,
                     resolvedBeans: List<BeanInfo>,
                     matchingChain: ConditionalMatchingChain): List<BeanInfo> {
        // A non-empty value attribute returns early, so name is ignored whenever value lists
        // classes. A ".class" suffix is removed from each entry before the
        // InheritanceUtil.isInheritor test against each bean class.
        StudioAnnotationUtil.getArrayAttributeValue(annotationPsi, "value").let { beanClasses ->
            if (beanClasses.isNotEmpty()) {
                return resolvedBeans
                        .filterNot { matchingChain.shouldSkip(it, resolvedBeans) }
                        .filter { resolvedBean ->
                            beanClasses.any { className ->
                                InheritanceUtil.isInheritor(resolvedBean.beanClass, true, className.replace(".class", ""))
                            }
                        }
            }
        }
        StudioAnnotationUtil.getArrayAttributeValue(annotationPsi, "name").let { beanNames ->
            return if (beanNames.isNotEmpty()) {
                // Names are matched exactly against beanName; with neither attribute filled, an
                // empty list is returned.
                resolvedBeans
                        .filterNot { matchingChain.shouldSkip(it, resolvedBeans) }
                        .filter { beanNames.contains(it.beanName) }
            } else emptyList()
        }
    }
}
