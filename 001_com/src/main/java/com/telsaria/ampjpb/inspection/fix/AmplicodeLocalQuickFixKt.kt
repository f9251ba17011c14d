@file:JvmName("AmplicodeLocalQuickFixKt")

package com.telsaria.ampjpb.inspection.fix

import com.telsaria.amplicode.analytics.IntentionInvocationListener
import com.intellij.codeInspection.LocalQuickFix
import com.intellij.codeInspection.ProblemDescriptor
import com.intellij.codeInspection.util.IntentionFamilyName
import com.intellij.openapi.project.Project

@Suppress("EXPERIMENTAL_API_USAGE")
fun LocalQuickFix.withInvocationListeners() = object : LocalQuickFix by this {
    override fun applyFix(project: Project, descriptor: ProblemDescriptor) {
        // Reports the wrapped fix rather than this wrapper object.
        IntentionInvocationListener.registerQuickFixInvoked(project, this@withInvocationListeners)
        this@withInvocationListeners.applyFix(project, descriptor)
    }

    // Forwarded explicitly so the override carries the @IntentionFamilyName annotation.
    @IntentionFamilyName
    override fun getFamilyName(): String = this@withInvocationListeners.familyName
}
