/*
 * Adds a no-argument constructor through the platform fix, then moves it before the first
 * constructor that takes parameters. The move happens only when that constructor is a direct child
 * of the class and the new one landed after it.
 */
package com.telsaria.ampjpb.inspection.fix

import com.intellij.codeInsight.daemon.impl.quickfix.AddDefaultConstructorFix
import com.intellij.codeInsight.intention.preview.IntentionPreviewInfo
import com.intellij.modcommand.ActionContext
import com.intellij.modcommand.ModPsiUpdater
import com.intellij.psi.PsiClass
import com.intellij.psi.impl.source.SourceTreeToPsiMap
import com.intellij.psi.util.startOffset

internal class JavaAddConstructorFix(psiClass: PsiClass) : AddDefaultConstructorFix(psiClass) {
    override fun invoke(context: ActionContext, psiClass: PsiClass, updater: ModPsiUpdater) {
        super.invoke(context, psiClass, updater)

        val constructors = psiClass.constructors
        val constructorWithParams = constructors.firstOrNull { !it.parameterList.isEmpty() } ?: return
        // The anchor passed to addBefore must be a direct child of the class node, so other
        // placements are left alone.
        if (SourceTreeToPsiMap.psiElementToTree(constructorWithParams)?.treeParent != SourceTreeToPsiMap.psiElementToTree(psiClass))
            return
        val defaultConstructor = constructors.firstOrNull { it.parameterList.isEmpty() } ?: return

        if (defaultConstructor.startOffset > constructorWithParams.startOffset) {
            // addBefore inserts a copy, so deleting the original afterwards turns the pair into a
            // move.
            psiClass.addBefore(defaultConstructor, constructorWithParams)
            defaultConstructor.delete()
        }
    }

    override fun generatePreview(context: ActionContext?, element: PsiClass?): IntentionPreviewInfo {
        return IntentionPreviewInfo.EMPTY
    }
}
