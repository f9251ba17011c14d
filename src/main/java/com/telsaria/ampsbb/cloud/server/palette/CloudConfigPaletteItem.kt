/*
 * Offers a cloud config provider as a palette entry that configures the provider in the file's
 * property source at the caret. The action builds a context from the file's module and that
 * property source. It starts from the stored model, or a default one, and lets the user edit it in
 * a dialog. On confirmation it applies the provider's configurer.
 */
package com.telsaria.ampsbb.cloud.server.palette

import com.telsaria.ampintellij.properties.PropertySource
import com.telsaria.ampintellij.properties.util.PropertySourceSelector
import com.telsaria.ampintellij.ui.toolwindow.palette.item.Item
import com.telsaria.ampjpb.ui.toolwindow.palette.PaletteModelResolveSession
import com.telsaria.ampjpb.util.module
import com.telsaria.ampsbb.cloud.server.CloudConfigContext
import com.telsaria.ampsbb.cloud.server.CloudConfigProvider
import com.telsaria.ampsbb.cloud.server.CloudConfigProviderDialog
import com.telsaria.ampsbb.configuration.SpringStarterItem
import com.intellij.openapi.project.Project
import com.intellij.psi.PsiFile

class CloudConfigPaletteItem(
        val provider: CloudConfigProvider<*>,
        val session: PaletteModelResolveSession
) : Item(SpringStarterItem.CLOUD, provider.presentation.icon) {
    override fun getCaption(): String
        = provider.presentation.name

    override fun getDescription(): String
        = provider.presentation.description

    override fun actionPerformed(project: Project, psiFile: PsiFile, insertToCaretPosition: Boolean) {
        // If the file has no module, or there is no property source at the caret, the action ends
        // silently and shows no dialog.
        val module = psiFile.module() ?: return
        val editor = session.editor
        val propertySources = PropertySource.create(psiFile)
        val propertySource: PropertySource = PropertySourceSelector.getPropertySourceAtCaret(editor, propertySources) ?: return

        val context = CloudConfigContext(module, propertySource)
        val model = provider.readModel(context) ?: provider.createDefaultModel(context)

        val dialog = CloudConfigProviderDialog(context, provider, model)
        if (dialog.showAndGet()) {
            // The configurer is built from the dialog's model, which holds the user's edits. If
            // the provider returns null, nothing is written.
            provider.configurer(context, dialog.model)?.configure(true)
        }
    }
}
