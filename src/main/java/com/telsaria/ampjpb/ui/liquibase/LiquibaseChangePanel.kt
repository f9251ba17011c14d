/*
 * Builds the preview for one change node. The node's tag text goes into a preview editor in the
 * center. Unless the node sits under the Ignored parent, an editing panel for the tag goes on top.
 * The extension below refreshes an editor from a tag.
 */
package com.telsaria.ampjpb.ui.liquibase

import javax.swing.tree.DefaultMutableTreeNode
import com.telsaria.ampjpb.util.XmlHelper
import com.intellij.psi.xml.XmlTag

open class LiquibaseChangePanel(dialog: ChangeLogPreviewDialog, changeNode: DefaultMutableTreeNode): AbstractChangePanel(dialog, changeNode){

    init {
        val changeModel = changeNode.userObject as ChangeModel
        val xmlTag = changeModel.xmlTag

        // A change without a tag still gets an editor, with empty text.
        val xmlSource = xmlTag?.text ?: ""
        val xmlFileEditor = dialog.getTextEditor(xmlSource)
        if (xmlTag != null) {
            val parent = changeNode.parent as? DefaultMutableTreeNode
            // Nodes grouped under Ignored show only the source, with no editing panel.
            if (parent?.userObject != "Ignored"){
                // addNotNullConstraint gets its own panel. Other tag names use
                // createAntagonistChangePanel, and a null result adds nothing on top.
                when (changeModel.tagName) {
                    "addNotNullConstraint" -> addToTop(LiquibaseAddNotNullConstraintPanel(dialog, xmlFileEditor, xmlTag))
                    else -> createAntagonistChangePanel(changeModel.tagName)?.let {
                        addToTop(it)
                    }
                }
            }
        }
        addToCenter(xmlFileEditor.component)
    }
}

fun PreviewTextEditor.updateByTag(xmlTag: XmlTag, dialog: ChangeLogPreviewDialog) {
    val xmlSource = xmlTag.text
    // Null or blank text is set as is, without reformatting.
    val formattedSource = if (xmlSource.isNullOrBlank()) {
        xmlSource
    } else {
        XmlHelper.reformatXmlSource(dialog.getProject(), xmlSource)
    }
    this.setText(formattedSource)
}
