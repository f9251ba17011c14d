/*
 * Classifies find-usages results: each AspectJTypeNameSegment is reported under one shared usage
 * type for pointcut expressions, and every other element gets null.
 */
package com.telsaria.ampsbb.aop.aspectj.lang.reference.search

import com.telsaria.ampsbb.aop.AopBundle
import com.telsaria.ampsbb.aop.aspectj.lang.psi.AspectJTypeNameSegment
import com.intellij.psi.PsiElement
import com.intellij.usages.impl.rules.UsageType
import com.intellij.usages.impl.rules.UsageTypeProvider

class AspectJUsageTypeProvider : UsageTypeProvider {

    companion object {
        /**
         * Created once per class; the lambda defers the bundle lookup until the label text is
         * requested.
         */
        private val myUsageType = UsageType {AopBundle.message("aop.usage.type.pointcut.expression")}
    }

    override fun getUsageType(element: PsiElement): UsageType? {
        if (element is AspectJTypeNameSegment) {
            return myUsageType
        }
        return null
    }
}
