/*
 * Offers security configuration items when the caret's class is a security configuration. accepts
 * asks the project SecurityService about the focused class. findItems independently requires a
 * module and a focused class, and returns empty if either is missing. It turns each registered
 * SecurityConfigurationProvider whose presentation lists the PALETTE scope into a
 * SecurityProviderItem. Each item is bound to that focused class and placed under the provider's
 * own category.
 */
package com.telsaria.ampsbb.palette

import com.telsaria.ampintellij.ui.toolwindow.palette.item.Item
import com.telsaria.ampintellij.util.EditorUtils
import com.telsaria.ampjpb.ui.toolwindow.palette.PaletteContributor
import com.telsaria.ampjpb.ui.toolwindow.palette.PaletteContributorModelType
import com.telsaria.ampjpb.ui.toolwindow.palette.PaletteModelResolveSession
import com.telsaria.ampsbb.facet.security.dialog.providers.SecurityConfigurationProvider
import com.telsaria.ampsbb.security.ConfigurationPresentation
import com.telsaria.ampsbb.service.security.SecurityService
import com.intellij.openapi.components.service
import com.intellij.openapi.editor.Editor
import com.intellij.openapi.module.ModuleUtil
import com.intellij.psi.PsiFile

class SecurityPaletteContributor : PaletteContributor {

    override fun accepts(session: PaletteModelResolveSession): Boolean {
        val psiFile = session.psiFile
        val psiClass = EditorUtils.getFocusedPsiClass(psiFile, session.editor)
            ?: return false

        val service = psiFile.project.service<SecurityService>()
        return service.isSecurityConfiguration(psiClass)
    }

    override fun findItems(session: PaletteModelResolveSession): List<Item> {
        // The module is checked only for presence here; it is not used further.
        if (ModuleUtil.findModuleForFile(session.psiFile) == null) {
            return emptyList()
        }

        // The focused class is looked up again because findItems does not receive the result of
        // accepts.
        val psiClass = EditorUtils.getFocusedPsiClass(session.psiFile, session.editor)
            ?: return emptyList()

        return SecurityConfigurationProvider.providers(session.psiFile.project)
            .filter { it.servicePresentation.scopes.contains(ConfigurationPresentation.Scope.PALETTE) }
            .map { SecurityProviderItem(psiClass, it, it.servicePresentation.category) }
    }

    override fun contributorType(): PaletteContributorModelType {
        return PaletteContributorModelType.OTHER
    }

    override fun updateOnPsiChange(psiFile: PsiFile, editor: Editor): Boolean {
        return super.updateOnPsiChange(psiFile, editor)
    }
}
