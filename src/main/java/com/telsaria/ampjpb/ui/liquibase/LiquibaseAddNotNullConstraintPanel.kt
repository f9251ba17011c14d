/*
 * Not-null constraint panel whose document updates rewrite the preview editor from the current
 * tag, reformatted through the dialog's project.
 */
package com.telsaria.ampjpb.ui.liquibase

import com.intellij.psi.xml.XmlTag

class LiquibaseAddNotNullConstraintPanel(val dialog: ChangeLogPreviewDialog, xmlFileEditor: PreviewTextEditor, xmlTag: XmlTag) :
        AddNotNullConstraintPanel(xmlFileEditor, xmlTag) {

    override fun updateDocument() {
        xmlFileEditor.updateByTag(xmlTag, dialog)
    }
}
