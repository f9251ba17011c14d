/*
 * Adds gutter icons to Terraform HCL files that open a navigation popup at the click point. Each
 * element the IDE passes in is checked: a block gets a marker when the popup reports itself
 * available for it, and a property gets one only inside a top-level `locals` block. Blocks open
 * the popup for that block. Locals open it with a local node tied to the configuration that
 * contains the property.
 */
package com.telsaria.ampintellij.terraform.hcl.navigation

import com.telsaria.ampintellij.terraform.AmplicodeTerraformIcons
import com.telsaria.ampintellij.terraform.hcl.navigation.nodes.TFNavigationLocalNode
import com.telsaria.ampintellij.terraform.hcl.psi.TFBlockAttrPsi
import com.telsaria.ampintellij.terraform.hcl.psi.TFHclBlockPsi
import com.telsaria.ampintellij.terraform.model.TFConfigurationPsi
import com.intellij.codeInsight.daemon.GutterIconNavigationHandler
import com.intellij.codeInsight.daemon.LineMarkerInfo
import com.intellij.codeInsight.daemon.LineMarkerProviderDescriptor
import com.intellij.openapi.editor.markup.GutterIconRenderer
import com.intellij.psi.PsiElement
import com.intellij.ui.awt.RelativePoint
import org.intellij.terraform.hcl.psi.HCLBlock
import org.intellij.terraform.hcl.psi.HCLBlockObject
import org.intellij.terraform.hcl.psi.HCLFile
import org.intellij.terraform.hcl.psi.HCLProperty

class TFResourceNavigationLineMarkerProvider : LineMarkerProviderDescriptor() {

    override fun getName(): String = "Terraform navigation"

    override fun getLineMarkerInfo(element: PsiElement): LineMarkerInfo<*>? = when (element) {
        is HCLProperty -> getLineMarkerForHclProperty(element)
        is HCLBlock -> getLineMarkerForHclBlock(element)
        else -> null
    }

    private fun getLineMarkerForHclBlock(element: HCLBlock): LineMarkerInfo<*>? {

        val hclBlock = TFHclBlockPsi.of(element)
        if (!TFResourceNavigationPopup.isAvailable(hclBlock)) return null

        // Anchors on the last child of the block's last name element, or on the whole block when
        // it has no name elements.
        val lineMarkerElement = (element.nameElements.lastOrNull()?.lastChild ?: element)

        return buildLineMarker(lineMarkerElement) { e, _ ->
            TFResourceNavigationPopup.showForBlock(hclBlock, RelativePoint(e))
        }
    }

    private fun getLineMarkerForHclProperty(element: HCLProperty): LineMarkerInfo<*>? {

        val parent = element.parent
        val superParent = parent?.parent
        // Requires the chain property → block body → block named `locals` → file, as in a
        // top-level `locals { a = 1 }`; a `locals` block nested in another block yields no marker.
        if (parent !is HCLBlockObject || superParent !is HCLBlock || superParent.fullName != "locals" || superParent.parent !is HCLFile) return null

        val lineMarkerElement = element.nameElement.firstChild

        return buildLineMarker(lineMarkerElement) { e, _ ->

            val config = TFConfigurationPsi.containingElement(element) ?: return@buildLineMarker
            val attrPsi = TFBlockAttrPsi.of(element)

            TFResourceNavigationPopup.show(element.project, RelativePoint(e)) { p, s ->
                TFNavigationLocalNode(p, config, attrPsi, s)
            }
        }
    }

    /**
     * The tooltip and accessible name both come from `getName()`, so they read "Terraform
     * navigation".
     */
    private fun <T : PsiElement> buildLineMarker(element: T, navHandler: GutterIconNavigationHandler<T>): LineMarkerInfo<T> {
        return LineMarkerInfo(
                element,
                element.textRange,
                AmplicodeTerraformIcons.navigation,
                { name },
                navHandler,
                GutterIconRenderer.Alignment.LEFT,
                { name }
        )
    }
}
