/*
 * Shows one listener registered on an entity as a read-only row with a remove button. The row's
 * text is the listener class's simple name. Its primary action opens the listener class, and its
 * button removes the listener from the entity class inside a write command. Each of these steps
 * resolves the listener through `listenerClassPointer`, so a pointer that no longer resolves gives
 * empty text and a null class.
 */
package com.telsaria.ampjpb.ui.toolwindow.inspector.prop.attr

import com.telsaria.ampjpb.ui.toolwindow.inspector.prop.precompute

import com.telsaria.ampintellij.ui.toolwindow.palette.ItemWithActionButton
import com.telsaria.ampintellij.util.swing.SFieldWithActions
import com.telsaria.ampjpb.backend.ed.EntityWriter
import com.telsaria.ampjpb.model.EntityListener
import com.telsaria.ampjpb.model.EntityPsi
import com.telsaria.ampjpb.msg.EntityResourceBundle
import com.telsaria.ampjpb.ui.toolwindow.inspector.prop.ed.EntityItem
import com.telsaria.ampjpb.ui.toolwindow.inspector.prop.type.SdObjectModelItem
import com.intellij.icons.AllIcons
import com.intellij.openapi.actionSystem.AnActionEvent
import com.intellij.openapi.command.WriteCommandAction
import com.intellij.openapi.project.Project
import com.intellij.psi.PsiClass
import com.intellij.util.PsiNavigateUtil

import javax.swing.Icon

class EntityListenerAttributeItem(project: Project, model: EntityPsi, val entityListener: EntityListener) :
    EntityItem<String>(project, model), SdObjectModelItem, ItemWithActionButton {

    /**
     * The qualified name of the listener class, or an empty string if the pointer no longer
     * resolves to a class.
     */
    val classListenerFqn: String by precompute { ((entityListener.listenerClassPointer.element as PsiClass?)?.qualifiedName) ?: "" }

    override fun getName(): String {
        return ""
    }

    /**
     * Simple class name, or an empty string if the pointer is stale. The button caption reuses
     * this value.
     */
    override fun getValue_(): String {
        return ((entityListener.listenerClassPointer.element as PsiClass?)?.name) ?: ""
    }

    /**
     * Opens the listener class's source in the editor. The null return value carries nothing.
     */
    override fun actionPerformed(): Any? {
        PsiNavigateUtil.navigate(entityListener.listenerClassPointer.element)
        return null
    }

    override fun getEditBtnCaption(): String {
        return getValue_()
    }

    /**
     * The removal changes PSI, so it runs inside a write command action. It passes the entity's
     * class and the listener class to `EntityWriter`.
     */
    override fun getButtonAction(): SFieldWithActions.FieldAction {
        return object : SFieldWithActions.FieldAction(getActionId(), getActionDescription(), getButtonIcon()) {
            override fun actionPerformed(anActionEvent: AnActionEvent) {
                WriteCommandAction.runWriteCommandAction(project) {
                    EntityWriter.getInstance((model as EntityPsi).psiClass)
                        .removeEntityListener(model.psiClass, entityListener.listenerClassPointer.element as PsiClass?)
                }
            }
        }
    }

    override fun getButtonIcon(): Icon {
        return AllIcons.General.Remove
    }
    /**
     * The action id is the localized "remove" text, not a fixed identifier.
     */
    override fun getActionId(): String {
        return EntityResourceBundle.message("remove")
    }
    override fun getActionDescription(): String {
        return EntityResourceBundle.message("remove.listener")
    }

    /**
     * Reports the row as editable even though it has no text value to edit.
     */
    override fun isEditable(): Boolean {
        return true
    }
}
