/*
 * Offers a quick fix that renames a named element, first through the editor's in-place rename with
 * a list of candidate names and otherwise through a direct rename. The target name is the first
 * entry of namesToSuggest, or oldName when that set is empty.
 */
package com.telsaria.ampsbb.inspection.pathvar

import com.telsaria.amplicode.analytics.registerIntentionInvocation
import com.intellij.codeInsight.CodeInsightBundle
import com.intellij.codeInsight.intention.FileModifier
import com.intellij.codeInspection.LocalQuickFixAndIntentionActionOnPsiElement
import com.intellij.openapi.editor.Editor
import com.intellij.openapi.project.Project
import com.intellij.psi.PsiElement
import com.intellij.psi.PsiFile
import com.intellij.psi.PsiNamedElement
import com.intellij.refactoring.rename.RenameUtil
import com.intellij.refactoring.rename.inplace.VariableInplaceRenamer
import com.intellij.usageView.UsageInfo

class InPlaceRenameQuickFix(
        namedElement: PsiNamedElement,
        private val oldName: String,
        @FileModifier.SafeFieldForPreview
        private val namesToSuggest: Set<String>,
) : LocalQuickFixAndIntentionActionOnPsiElement(namedElement) {

    override fun getFamilyName(): String = CodeInsightBundle.message("rename.element.family")

    override fun getText(): String = CodeInsightBundle.message("rename.named.element.text", oldName, nameToSuggest)

    override fun invoke(
            project: Project,
            file: PsiFile,
            editor: Editor?,
            startElement: PsiElement,
            endElement: PsiElement,
    ) {
        registerIntentionInvocation(project)
        val namedElement = startElement as? PsiNamedElement
        // Without an editor, or when the start element is not a named element, the fix does
        // nothing.
        if (namedElement != null && editor != null) {
            val inplaceRenamer = VariableInplaceRenamer(namedElement, editor, project, nameToSuggest, oldName)
            // If the in-place session cannot start, the element is renamed straight to
            // nameToSuggest, passing no usages; copying into a LinkedHashSet keeps the set's
            // iteration order for the suggestions.
            if (!inplaceRenamer.performInplaceRefactoring(LinkedHashSet(namesToSuggest))) {
                RenameUtil.doRename(namedElement, nameToSuggest, UsageInfo.EMPTY_ARRAY, project, null)
            }
        }
    }

    /**
     * For example {"id", "userId"} yields "id"; an empty set yields oldName, a rename to the
     * current name.
     */
    private val nameToSuggest: String
        get() = namesToSuggest.firstOrNull() ?: oldName
}
