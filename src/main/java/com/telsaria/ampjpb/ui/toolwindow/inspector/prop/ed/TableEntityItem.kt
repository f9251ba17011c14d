/*
 * Edits the entity's table name through EntityWriter inside a write command. It also precomputes a
 * Model that holds the table, its physical name and whether the @Table name is missing.
 */
package com.telsaria.ampjpb.ui.toolwindow.inspector.prop.ed

import com.telsaria.ampjpb.ui.toolwindow.inspector.prop.precompute

import com.telsaria.ampjpb.backend.ed.EntityDesignHelper
import com.telsaria.ampjpb.backend.ed.EntityWriter
import com.telsaria.ampjpb.backend.ed.annotation.attr.JpaEntityAnnotation
import com.telsaria.ampjpb.liquibase.ns.PhysicalNamingStrategy
import com.telsaria.ampjpb.model.EntityPsi
import com.telsaria.ampjpb.msg.EntityResourceBundle
import com.telsaria.ampjpb.util.module
import com.intellij.codeInsight.AnnotationUtil
import com.intellij.openapi.command.WriteCommandAction
import com.intellij.openapi.project.Project
import com.intellij.psi.PsiAnnotation

class TableEntityItem(project: Project, model: EntityPsi)
  : EntityItem<String>(project, model)
{

  /**
   * If model.table is null, EntityDesignHelper supplies the name. PhysicalNamingStrategy then
   * converts it, so table and tableName can differ.
   */
  val annotationModel: Model? by precompute {
    val table: String = model.table ?: EntityDesignHelper.getTableName(model)
    val tableName: String? = PhysicalNamingStrategy.getInstance(project).toTableName(table)
    val psiClass = model.psiClass

    val annotation: PsiAnnotation? = psiClass.getAnnotation(JpaEntityAnnotation.Table.getFqn(project, psiClass.module()))

    // True when there is no @Table annotation or its name attribute is null or empty; false only
    // when a non-empty name is declared.
    val isTableNameDeclared: Boolean = if (annotation != null) {
      AnnotationUtil.getDeclaredStringAttributeValue(annotation, "name").isNullOrEmpty()
    } else {
      true
    }

    Model(table, tableName, isTableNameDeclared)
  }

  data class Model(val table: String, val tableName: String?, val isDeclaredInAnnotation: Boolean)

  override fun getName() = EntityResourceBundle.message("EntityPropertiesPanel.table")

  override fun setValue_(value: String?) {
    /**
     * WriteCommandAction gives the edit write access and makes it an undoable command.
     */
    WriteCommandAction.writeCommandAction(project).run<Throwable> {
      EntityWriter.getInstance(model<EntityPsi>().psiElement).setTableName(model(), value)
    }
  }

  /**
   * Returns the raw table, which may be null, unlike annotationModel.table.
   */
  public override fun getValue_() = model<EntityPsi>().table

}
