/*
 * Shows one GraphQL handler method as a tree node labelled with text and an icon supplied by the
 * caller. The constructor casts the endpoint element to PsiMethod, so only method endpoints may be
 * passed in. The update method lets the superclass fill the presentation first, then replaces its
 * text, icon and tooltip.
 */
package com.telsaria.ampsbb.structure.role

import com.telsaria.ampsbb.service.security.EndpointInfo
import com.telsaria.ampsbb.structure.SpringTreePsiMethodNode
import com.intellij.ide.projectView.PresentationData
import com.intellij.ide.projectView.ViewSettings
import com.intellij.openapi.project.Project
import com.intellij.openapi.vcs.FileStatus
import com.intellij.psi.PsiMethod
import com.intellij.ui.SimpleTextAttributes
import javax.swing.Icon

class SecuredGraphQlMethodNode(
    project: Project,
    private val text: String,
    private val icon: Icon?,
    endpointInfo: EndpointInfo,
    settings: ViewSettings
) : SpringTreePsiMethodNode(project, endpointInfo.psiElement as PsiMethod, settings) {
    private val tooltip: String
        get() {
            val containingClass = value.containingClass

            // Gives, for example, "OrderResolver#orders", or just "#orders" when the method has no
            // containing class.
            return "${containingClass?.name ?: ""}#${value.name}"
        }

    override fun update(presentation: PresentationData) {
        super.update(presentation)

        with(presentation) {
            clearText()
            addText(text, SimpleTextAttributes.REGULAR_ATTRIBUTES)
            setIcon(icon)
            setTooltip(tooltip)
        }
    }

    /**
     * The status is fixed, so version-control changes never recolour this node.
     */
    override fun getFileStatus(): FileStatus {
        return FileStatus.NOT_CHANGED
    }
}
