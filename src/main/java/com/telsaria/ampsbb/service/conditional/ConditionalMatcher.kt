/*
 * A true result from any matcher makes the chain skip the bean.
 */
package com.telsaria.ampsbb.service.conditional

import com.telsaria.ampsbb.service.BeanInfo

interface ConditionalMatcher {
    fun shouldSkip(beanInfo: BeanInfo, resolvedBeans: List<BeanInfo>, conditionalChain: ConditionalMatchingChain): Boolean
}
