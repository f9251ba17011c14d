/*
 * Marks classes that CustomRepositoryUtils recognises as custom repository implementations as
 * implicitly used, never reports reads or writes, and reports nothing when hasUltimateSubscription
 * is true.
 */
package com.telsaria.ampsbb.service.codeinsight

import com.telsaria.ampjpb.util.HProjectUtils
import com.telsaria.ampsbb.service.CustomRepositoryUtils
import com.intellij.codeInsight.daemon.ImplicitUsageProvider
import com.intellij.psi.PsiClass
import com.intellij.psi.PsiElement

class CustomRepositoryImplicitUsageProvider : ImplicitUsageProvider {
    override fun isImplicitUsage(element: PsiElement): Boolean {
        if (HProjectUtils.hasUltimateSubscription()) {
            return false
        }
        // Methods, fields and other non-class elements are never marked.
        if (element !is PsiClass) {
            return false
        }
        return CustomRepositoryUtils.isCustomRepositoryImplementation(element)
    }

    override fun isImplicitRead(element: PsiElement): Boolean {
        return false
    }

    override fun isImplicitWrite(element: PsiElement): Boolean {
        return false
    }
}
