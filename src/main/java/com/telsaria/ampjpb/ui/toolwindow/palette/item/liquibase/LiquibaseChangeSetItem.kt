/*
 * A base class for palette items whose dialog is a LiquibaseChangeSetDialog. When the dialog is
 * set up, it preselects the changeSet that encloses the tag JpbXmlUtil finds in the file's open
 * editor.
 */
package com.telsaria.ampjpb.ui.toolwindow.palette.item.liquibase

import com.telsaria.ampjpb.backend.util.JpbXmlUtil
import com.telsaria.ampjpb.util.findExistingEditor
import com.intellij.psi.xml.XmlFile
import com.intellij.psi.xml.XmlTag

import javax.swing.Icon

abstract class LiquibaseChangeSetItem : LiquibaseItem<LiquibaseChangeSetDialog> {

    constructor(category: String) : super(category)
    constructor(category: String, icon: Icon) : this(category) {
        this.icon = icon
    }

    override fun initLiquibaseDialog(liquibaseDialog: LiquibaseChangeSetDialog, psiFile: XmlFile) {
        // If no id is found, the dialog's selection is left unchanged.
        getCurrentChangeSetId(psiFile)?.let { changeSetId ->
            liquibaseDialog.selectChangeSet(changeSetId)
        }
    }

    private fun getCurrentChangeSetId(psiFile: XmlFile): String? {
        val editor = psiFile.findExistingEditor() ?: return null
        var tag: XmlTag? = JpbXmlUtil.findTag(editor, psiFile) ?: return null
        // Walks up the parent tags from the found tag. The result is null if there is no open
        // editor, no tag, no changeSet ancestor, or no id attribute.
        while (tag != null && tag.name != "changeSet") {
            tag = tag.parentTag
        }
        return tag?.getAttributeValue("id")
    }
}
