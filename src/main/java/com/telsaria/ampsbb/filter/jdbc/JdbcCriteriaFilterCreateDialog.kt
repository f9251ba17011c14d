/*
 * Sets up the shared entity filter dialog for JDBC, with related-entity attributes hidden and
 * distinct turned off.
 */
package com.telsaria.ampsbb.filter.jdbc

import com.telsaria.ampjpb.pojo.DomainEntityType
import com.telsaria.ampsbb.filter.EntityFilterCreateDialog
import com.telsaria.ampsbb.filter.EntityFilterCreator
import com.telsaria.ampsbb.msg.SpringBundle
import com.intellij.openapi.project.Project
import com.intellij.psi.PsiDirectory

class JdbcCriteriaFilterCreateDialog
  (project: Project, directory: PsiDirectory) :
  EntityFilterCreateDialog(project,
      directory,
      SpringBundle.message("new.jdbc.criteria.filter"),
      showAttributesRelatedEntities = false,
      isDistinctEnable = false,
      domainEntityType = DomainEntityType.JDBC) {

  // Runs after the superclass constructor, so the language panel already exists; the language is
  // read once here.
  override val entityFilterCreator: EntityFilterCreator = JdbcCriteriaFilterCreator(project, languageRadioButtonPanel.sourceLanguage().language)

}
