/*
 * Shows a changelog file reached through an include tag. Its children come from
 * DbChangeLogSection, but it uses an include icon and location instead of the changelog icon.
 */
package com.telsaria.ampjpb.liquibase.node

import com.telsaria.ampintellij.ui.structure.OrderSection
import com.telsaria.ampjpb.JpaIcons
import com.intellij.ide.projectView.PresentationData
import com.intellij.openapi.project.Project
import com.intellij.psi.xml.XmlFile

class IncludeSection(
    project: Project,
    xmlFile: XmlFile,
    override val order: Int,
    alreadyUsedFiles: List<XmlFile>
) : DbChangeLogSection(project, xmlFile, alreadyUsedFiles), OrderSection {

    override fun update(presentation: PresentationData) {
        val dbChangeLogFile = value
        presentation.presentableText = dbChangeLogFile?.name ?: ""
        presentation.setIcon(JpaIcons.Liquibase.Include)
        presentation.locationString = " include"
    }

}
