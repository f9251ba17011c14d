/*
 * Overrides the not-null constraint panel's document update so that both the shared preview editor
 * and the owning change panel's model receive SQL generated from the tag.
 */
package com.telsaria.ampjpb.flyway.ui

import com.telsaria.ampjpb.ui.liquibase.AddNotNullConstraintPanel
import com.telsaria.ampjpb.ui.liquibase.PreviewTextEditor
import com.intellij.openapi.project.Project
import com.intellij.psi.xml.XmlTag

class FlywayAddNotNullConstraintPanel(fileEditor: PreviewTextEditor,
                                       xmlTag: XmlTag,
                                       private val flywayChangePanel: FlywayChangePanel) :
    AddNotNullConstraintPanel(fileEditor, xmlTag) {
    val project: Project = xmlTag.project

    override fun updateDocument() {
        // When generation returns null, nothing is updated and the preview keeps its current text.
        val sql = flywayChangePanel.generateSql(xmlTag) ?: return
        flywayChangePanel.model.sql = sql
        xmlFileEditor.setText(sql)
    }
}
