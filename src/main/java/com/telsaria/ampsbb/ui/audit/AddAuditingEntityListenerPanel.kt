/*
 * Shows an info panel offering to add Spring Data JPA's AuditingEntityListener to an entity. The
 * panel stays hidden if the user has hidden it for this project before, or if the entity already
 * lists that listener. An inner hyperlink listener handles clicks on the panel text. The add link
 * only records the listener's FQN in the shared AuditModel and changes the text and icon. The hide
 * link saves a project-level flag and hides the panel.
 */
package com.telsaria.ampsbb.ui.audit

import com.telsaria.ampintellij.ui.dialog.HDialogWrapper
import com.telsaria.ampjpb.model.EntityPsi
import com.telsaria.ampjpb.msg.EntityResourceBundle
import com.telsaria.ampjpb.ui.component.InfoWithIconPanel
import com.telsaria.ampjpb.ui.component.TextInfoPane
import com.telsaria.ampjpb.util.HProjectUtils
import com.intellij.icons.AllIcons
import com.intellij.ide.util.PropertiesComponent
import com.intellij.openapi.project.Project
import com.intellij.psi.PsiClass
import javax.swing.event.HyperlinkEvent
import javax.swing.event.HyperlinkListener

class AddAuditingEntityListenerPanel(entityPsi: EntityPsi, val dialog: HDialogWrapper, val auditModel: AuditModel) :
    InfoWithIconPanel(TextInfoPane(EntityResourceBundle.message("auditing.entity.listener.not.found"))) {
    private val project: Project = entityPsi.psiClass.project
    /**
     * The project-scoped store keeps the hide choice across dialog openings, but only for this
     * project.
     */
    private val projectProperties: PropertiesComponent = PropertiesComponent.getInstance(project)
    private val hideMessageKey: String = "AddAuditingEntityListenerPanel.hideMessage"

    init {
        // The default of false keeps the panel visible until the hide link has been clicked once.
        if (projectProperties.getBoolean(hideMessageKey, false)) {
            isVisible = false
        } else {
            val auditingEntityListenerFqn = "org.springframework.data.jpa.domain.support.AuditingEntityListener"
            val auditingEntityListenerClass = HProjectUtils.getLibraryClassInAllScope(project, auditingEntityListenerFqn)
            val entityListeners = entityPsi.entityListeners
            // The entity already declares AuditingEntityListener, nothing to suggest
            if (entityListeners.map { it.listenerClassPointer.element }.contains(auditingEntityListenerClass)) {
                isVisible = false
            }
            // The listener is attached even when the check above has just hidden the panel.
            textPanel.addHyperlinkListener(ActionClickListener(entityPsi, auditingEntityListenerFqn))
        }
    }

    /**
     * It is an inner class so it can reach the panel's text and icon setters, the stored
     * properties, the dialog and the model.
     */
    private inner class ActionClickListener(entityPsi: EntityPsi, val auditingEntityListenerFqn: String) :
        HyperlinkListener {
        val entityClass: PsiClass = entityPsi.psiClass

        override fun hyperlinkUpdate(e: HyperlinkEvent) {
            // Hover events (ENTERED, EXITED) are ignored, so only a real click changes state.
            if (e.eventType != HyperlinkEvent.EventType.ACTIVATED) {
                return
            }
            val linkDescription = e.description
            when (linkDescription) {
                ADD_IT -> {
                    // Nothing is written to the entity here; the choice is only recorded in the
                    // model.
                    auditModel.auditingEntityListenerFqn = auditingEntityListenerFqn

                    // For an entity class named Order this reads "AuditingEntityListener will be
                    // added over Order entity."
                    setText("$ADD_IT_MESSAGE ${entityClass.name} entity.")
                    setIconLabel(AllIcons.General.InspectionsOK)
                }
                HIDE_IT -> {
                    projectProperties.setValue(hideMessageKey, true)
                    isVisible = false
                }
            }
            // This runs after every click, including unmatched links, because changing the text or
            // visibility changes the panel's size.
            dialog.updateSizeDialog()
        }
    }
}

private const val ADD_IT_MESSAGE: String = "AuditingEntityListener will be added over"
/**
 * Compared with HyperlinkEvent.description, which is the href of the clicked link.
 */
private const val HIDE_IT: String = "#HIDE_IT"
private const val ADD_IT: String = "#ADD_IT"
