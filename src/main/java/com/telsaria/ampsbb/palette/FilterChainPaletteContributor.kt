/*
 * Adds the filter chain palette group, but only while the focused class is recognized as a
 * security configuration by the project's security service. For such a class it offers one item
 * per authentication type, and every item points at that same class.
 */
package com.telsaria.ampsbb.palette

import com.telsaria.ampintellij.ui.toolwindow.palette.item.Item
import com.telsaria.ampintellij.util.EditorUtils.getFocusedPsiClass
import com.telsaria.ampjpb.ui.toolwindow.palette.PaletteContributor
import com.telsaria.ampjpb.ui.toolwindow.palette.PaletteContributorModelType
import com.telsaria.ampjpb.ui.toolwindow.palette.PaletteModelResolveSession
import com.telsaria.ampsbb.facet.security.wizard.steps.AuthenticationType
import com.telsaria.ampsbb.service.security.SecurityService
import com.intellij.openapi.editor.Editor
import com.intellij.psi.PsiFile
import com.intellij.psi.createSmartPointer

class FilterChainPaletteContributor : PaletteContributor {

    override fun contributorType(): PaletteContributorModelType = PaletteContributorModelType.OTHER

    override fun accepts(session: PaletteModelResolveSession): Boolean {
        // If no class is focused, the contributor does not apply.
        val psiClass = getFocusedPsiClass(session.psiFile, session.editor) ?: return false
        return SecurityService.getInstance(session.psiFile.project).isSecurityConfiguration(psiClass)
    }

    override fun updateOnPsiChange(psiFile: PsiFile, editor: Editor): Boolean = super.updateOnPsiChange(psiFile, editor)

    override fun findItems(session: PaletteModelResolveSession): List<Item> {
        val targetClass = getFocusedPsiClass(session.psiFile, session.editor) ?: return emptyList()
        // A single smart pointer is shared by all six items, so each one resolves the class again
        // when it is clicked.
        val targetClassSmartPointer = targetClass.createSmartPointer()

        // Items appear in the order of the enum's entries.
        return AuthenticationType.entries.map {
            FilterChainItem(it,targetClassSmartPointer)
        }
    }

    companion object {

        /**
         * This has the same text as the name FilterChainItem passes to ItemBase.
         */
        const val CONFIGURATIONS = "Filter Chain"
    }
}
