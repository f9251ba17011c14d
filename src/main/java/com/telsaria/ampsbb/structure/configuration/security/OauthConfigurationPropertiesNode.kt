/*
 * Displays a configuration-properties file node under the name and icon of a
 * ConfigurationPresentation.
 */
package com.telsaria.ampsbb.structure.configuration.security

import com.telsaria.ampsbb.security.ConfigurationPresentation
import com.telsaria.ampsbb.structure.configuration.ConfigurationPropertiesNode
import com.intellij.ide.projectView.PresentationData
import com.intellij.ide.projectView.ViewSettings
import com.intellij.openapi.project.Project
import com.intellij.psi.PsiFile
import com.intellij.ui.SimpleTextAttributes

class OauthConfigurationPropertiesNode(
    val presentation: ConfigurationPresentation,
    project: Project,
    file: PsiFile,
    prefix: String? = null,
    settings: ViewSettings
) : ConfigurationPropertiesNode(project, file, prefix, settings) {
    override fun update(presentation: PresentationData) {
        // super.update is not called, so the text and icon come only from the field. The parameter
        // named presentation shadows the field, which is why the field is read through this.
        presentation.presentableText = this.presentation.name
        presentation.addText(this.presentation.name, SimpleTextAttributes.REGULAR_ATTRIBUTES)
        presentation.setIcon(this.presentation.icon)
    }

}
