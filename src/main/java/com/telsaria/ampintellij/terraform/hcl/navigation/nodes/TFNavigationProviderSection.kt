/*
 * Builds the one child under a resource's Provider section. The child is a ProviderNode when the
 * provider has a block of the expected PSI type, and otherwise a grayed Empty leaf labelled with
 * the provider's name. The section's external flag is passed on to that child. ProviderNode always
 * opens in DEPENDENCIES mode with no parent node.
 */
package com.telsaria.ampintellij.terraform.hcl.navigation.nodes

import com.telsaria.ampintellij.terraform.hcl.psi.TFHclBlockPsi
import com.telsaria.ampintellij.terraform.model.TFConfiguration
import com.telsaria.ampintellij.terraform.model.TFProvider
import com.telsaria.ampintellij.terraform.AmplicodeTerraformIcons
import com.intellij.ide.projectView.PresentationData
import com.intellij.ide.projectView.ViewSettings
import com.intellij.openapi.project.Project
import org.intellij.terraform.hcl.psi.HCLBlock

/**
 * The "Provider" section of a resource: the provider configuration the resource uses, with what
 * that configuration depends on.
 */
class TFNavigationProviderSection(
    project: Project,
    private val tfConfiguration: TFConfiguration,
    private val provider: TFProvider,
    viewSettings: ViewSettings,
    external: Boolean = false
) : TFNavigationSection(project, "Provider", viewSettings, external) {

    override fun getChildren(): List<TFNavigationNode<*>> {
        // A block that is missing or of another type gives a grayed leaf instead. It is labelled
        // like ProviderNode: name "aws" with alias "west" reads "aws.west", and without an alias
        // just "aws".
        val block = provider.block as? TFHclBlockPsi
            ?: return listOf(Empty(project, provider.alias?.let { "${provider.name}.$it" } ?: provider.name, settings, external))
        // The section always shows exactly one entry.
        return listOf(ProviderNode(project, tfConfiguration, block, provider, settings, external))
    }

    /**
     * The provider block itself, listing what it references.
     */
    private class ProviderNode(
        project: Project,
        tfConfiguration: TFConfiguration,
        blockPsi: TFHclBlockPsi,
        private val provider: TFProvider,
        viewSettings: ViewSettings,
        external: Boolean
    ) : TFNavigationElementNode<HCLBlock>(
        project, tfConfiguration, blockPsi, viewSettings, ViewMode.DEPENDENCIES, null, external
    ) {
        override fun doUpdate(presentation: PresentationData) {
            // Uses the same label as the Empty fallback, so both cases read the same way.
            presentation.presentableText = provider.alias?.let { "${provider.name}.$it" } ?: provider.name
            presentation.locationString = "provider"
            // Uses the same Terraform icon as module nodes.
            presentation.setIcon(AmplicodeTerraformIcons.terraform)
        }
    }
}
