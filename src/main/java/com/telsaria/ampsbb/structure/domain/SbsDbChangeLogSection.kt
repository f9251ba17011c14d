/*
 * Extends the changelog section so that, when the Spring Buddy setting for showing element modules
 * is on, the changelog file's module name becomes the node's location string. The base update then
 * runs.
 */
package com.telsaria.ampsbb.structure.domain

import com.telsaria.ampjpb.liquibase.node.DbChangeLogSection
import com.telsaria.ampjpb.util.module
import com.telsaria.ampsbb.structure.asSpringBuddySettings
import com.intellij.ide.projectView.PresentationData
import com.intellij.ide.projectView.ViewSettings
import com.intellij.openapi.project.Project
import com.intellij.psi.xml.XmlFile

class SbsDbChangeLogSection(project: Project,
                            dbChangeLogFile: XmlFile,
                            alreadyUsedFiles: List<XmlFile>,
                            settings: ViewSettings
) : DbChangeLogSection(project, dbChangeLogFile, alreadyUsedFiles, settings) {

  override fun update(presentation: PresentationData) {
    val dbChangeLogFile = value

    val module = dbChangeLogFile?.module
    val sbbSettings = settings.asSpringBuddySettings()
    // `== true` treats null as false. This covers settings that are not Spring Buddy settings as
    // well as a setting that is switched off. A file with no module also gets no location.
    if (sbbSettings?.showElementModule() == true && module != null) {
      presentation.locationString = module.name
    }

    // The location string is set before super.update runs, so the base class sees it.
    super.update(presentation)
  }
}
