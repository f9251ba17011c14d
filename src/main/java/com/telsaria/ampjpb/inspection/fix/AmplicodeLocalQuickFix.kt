/*
 * Quick-fix base that reports each invocation to IntentionInvocationListener before doing the real
 * work in doApplyFix. It also has an extension that wraps an existing LocalQuickFix with the same
 * reporting. The wrapper delegates every other member to the wrapped fix and reports the wrapped
 * fix, not itself.
 */
package com.telsaria.ampjpb.inspection.fix

import com.telsaria.amplicode.analytics.IntentionInvocationListener
import com.intellij.codeInspection.LocalQuickFix
import com.intellij.codeInspection.ProblemDescriptor
import com.intellij.openapi.project.Project
import com.intellij.codeInspection.util.IntentionFamilyName

@Suppress("EXPERIMENTAL_API_USAGE_ERROR")
interface AmplicodeLocalQuickFix : LocalQuickFix {
    /**
     * Implementers override doApplyFix rather than applyFix, so the reporting step always runs
     * first.
     */
    override fun applyFix(project: Project, descriptor: ProblemDescriptor) {
        IntentionInvocationListener.registerQuickFixInvoked(project, this)
        doApplyFix(project, descriptor)
    }

    fun doApplyFix(project: Project, descriptor: ProblemDescriptor)

    companion object {
        val EMPTY_ARRAY: Array<LocalQuickFix> = LocalQuickFix.EMPTY_ARRAY
    }
}

@Suppress("EXPERIMENTAL_API_USAGE")
fun LocalQuickFix.withInvocationListeners() = object : LocalQuickFix by this {
    override fun applyFix(project: Project, descriptor: ProblemDescriptor) {
        IntentionInvocationListener.registerQuickFixInvoked(project, this@withInvocationListeners)
        // Calls the wrapped fix directly, so the wrapper's own applyFix is not entered again.
        this@withInvocationListeners.applyFix(project, descriptor)
    }

    @IntentionFamilyName
    override fun getFamilyName(): String = this@withInvocationListeners.familyName
}
