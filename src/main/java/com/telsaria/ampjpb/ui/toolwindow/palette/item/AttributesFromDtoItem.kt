/*
 * Palette item in the AddAttributeItem category. When triggered, it takes the class that
 * getSelectedClass finds in the selected text editor and, if that class is an entity, passes it
 * with its directory to AddAttributesFromDtoHandler. The shared INSTANCE also serves in compareTo
 * to keep this item last within its category.
 */
package com.telsaria.ampjpb.ui.toolwindow.palette.item

import com.telsaria.ampintellij.msg.ToolWindowResourceBundle
import com.telsaria.ampintellij.ui.toolwindow.palette.item.Item
import com.telsaria.ampjpb.JpaIcons
import com.telsaria.ampjpb.action.creation.projection.AddAttributesFromDtoHandler
import com.telsaria.ampjpb.model.Entity
import com.telsaria.ampjpb.model.EntityPsi
import com.telsaria.ampjpb.util.EntityUtil
import com.telsaria.ampjpb.util.getSelectedClass
import com.intellij.openapi.fileEditor.FileEditorManager
import com.intellij.openapi.fileEditor.TextEditor
import com.intellij.openapi.project.Project
import com.intellij.psi.PsiFile
import javax.swing.Icon

class AttributesFromDtoItem : Item(AddAttributeItem.CATEGORY) {

    companion object {
        val INSTANCE = AttributesFromDtoItem()
    }

    override fun getCaption(): String {
        return ToolWindowResourceBundle.message("from.dto")
    }

    override fun actionPerformed(project: Project, psiFile: PsiFile, insertToCaretPosition: Boolean) {
        // The action returns without doing anything when the selected editor is not a text editor
        // or when no class is found.
        val editor = FileEditorManager.getInstance(project).selectedEditor as? TextEditor ?: return
        val entityClass = psiFile.getSelectedClass(editor.editor) ?: return
        val directory = entityClass.containingFile.containingDirectory
        if (EntityUtil.isEntity(entityClass)) {
            val handler = AddAttributesFromDtoHandler.getInstance(project)
            // directory!! throws if the entity's file has no containing directory.
            handler.addAttributesToEntity(directory!!, EntityPsi.getInstance(entityClass) as Entity)
        }
    }

    override fun getIcon(): Icon {
        return JpaIcons.Jpa.Dto
    }

    override fun compareTo(other: Item): Int {
        // sort this item after the other items of its category
        if (other.category == category && (other != INSTANCE)) {
            return Int.MAX_VALUE
        }
        // Items from other categories, and INSTANCE itself, use the base ordering.
        return super.compareTo(other)
    }
}
