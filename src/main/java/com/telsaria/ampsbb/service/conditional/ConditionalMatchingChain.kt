/*
 * Asks the matchers in order whether to skip a bean, stopping at the first yes, and records each
 * bean it has evaluated.
 */
package com.telsaria.ampsbb.service.conditional

import com.telsaria.ampsbb.service.BeanInfo

class ConditionalMatchingChain(val matchers: List<ConditionalMatcher>) {
    val resolvedBeans: MutableSet<BeanInfo> = mutableSetOf()

    fun shouldSkip(beanInfo: BeanInfo, beans: List<BeanInfo>): Boolean {
        // Later calls for the same bean return its isSkipped flag without rerunning the matchers.
        if (beanInfo in resolvedBeans) {
            return beanInfo.isSkipped
        }
        if (beanInfo.isSkipped) {
            return true
        }
        val result = matchers.any { it.shouldSkip(beanInfo, beans, this) }
        resolvedBeans += beanInfo
        return result
    }
}
