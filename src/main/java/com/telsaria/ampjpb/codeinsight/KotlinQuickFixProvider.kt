/*
 * Registers fixes for unresolved Kotlin references without project or name checks.
 * CreateCustomEntityFix is always added, plus CreateProjectionFix when the reference sits in a
 * type element, or CreateMethodToRepositoryFix when it sits in a call expression.
 */
package com.telsaria.ampjpb.codeinsight

import com.telsaria.ampjpb.inspection.fix.CreateCustomEntityFix
import com.telsaria.ampjpb.inspection.fix.CreateProjectionFix
import com.intellij.codeInsight.daemon.QuickFixActionRegistrar
import com.intellij.codeInsight.quickfix.UnresolvedReferenceQuickFixProvider
import org.jetbrains.kotlin.idea.references.KtReference
import org.jetbrains.kotlin.psi.KtCallExpression
import org.jetbrains.kotlin.psi.KtTypeElement

class KotlinQuickFixProvider : UnresolvedReferenceQuickFixProvider<KtReference>() {

    override fun getReferenceClass() = KtReference::class.java

    override fun registerFixes(ref: KtReference, registrar: QuickFixActionRegistrar) {
        val refExpression = ref.element
        val parent = refExpression.parent
        // Added before the parent checks, so it appears whatever the reference's context.
        registrar.register(CreateCustomEntityFix(ref))
        if (parent is KtTypeElement) {
            registrar.register(CreateProjectionFix(ref))
        } else if (parent is KtCallExpression) {
            registrar.register(CreateMethodToRepositoryFix(ref))
        }
    }
}
