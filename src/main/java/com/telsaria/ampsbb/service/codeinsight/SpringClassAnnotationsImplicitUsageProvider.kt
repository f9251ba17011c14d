/*
 * Converts the element to a UAST class and asks BeanSearch whether its Java PSI is a bean; read
 * and write queries always answer false.
 */
package com.telsaria.ampsbb.service.codeinsight

import com.telsaria.ampjpb.util.HProjectUtils
import com.telsaria.ampsbb.service.beansearch.BeanSearch
import com.intellij.codeInsight.daemon.ImplicitUsageProvider
import com.intellij.psi.PsiElement
import org.jetbrains.uast.UClass
import org.jetbrains.uast.toUElement

/**
 * Marks Spring bean classes as implicitly used when there is no Ultimate subscription.
 */
class SpringClassAnnotationsImplicitUsageProvider : ImplicitUsageProvider {
    /**
     * The subscription check runs first, so no conversion or search happens when it returns true;
     * non-class elements such as methods drop out at the as? cast.
     */
    override fun isImplicitUsage(element: PsiElement): Boolean {
        if (HProjectUtils.hasUltimateSubscription()) return false
        val uClass = element.toUElement() as? UClass ?: return false
        return BeanSearch.isBean(uClass.javaPsi)
    }

    override fun isImplicitRead(element: PsiElement): Boolean = false

    override fun isImplicitWrite(element: PsiElement): Boolean = false
}
