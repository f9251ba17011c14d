/*
 * Lets the user pick a table and database type, then generates and previews DDL for that table and
 * the tables tied to it. doActionPerformed resolves the chosen entity and collects its join
 * tables, its collection tables (including those inside embedded types) and the audit entity's
 * table and tables. It passes all of these names to LiquibaseSqlGenerator in one call. A failure
 * opens an error dialog, empty output raises a warning notification, and otherwise the SQL is
 * shown in a preview dialog. customUpdate shows the action only when the selected class maps to a
 * non-blank table, except in two named places where it always shows.
 */
package com.telsaria.ampjpb.action.generation.ed

import com.telsaria.ampintellij.notifydialog.HNotificationManager
import com.telsaria.ampjpb.JpaIcons
import com.telsaria.ampjpb.action.JpbProjectAction
import com.telsaria.ampjpb.flyway.LiquibaseSqlGenerator
import com.telsaria.ampjpb.liquibase.DiffGeneratorErrorDialog
import com.telsaria.ampjpb.liquibase.IntellijDatabaseManager
import com.telsaria.ampjpb.liquibase.action.SqlPreviewDialog
import com.telsaria.ampjpb.model.Entity
import com.telsaria.ampjpb.model.EntityAttribute
import com.telsaria.ampjpb.model.EntityPsi
import com.telsaria.ampjpb.model.audit.AuditEntity
import com.telsaria.ampjpb.msg.EntityResourceBundle
import com.telsaria.ampjpb.msg.FlywayResourceBundle
import com.telsaria.ampjpb.util.ActionUtils
import com.telsaria.ampjpb.util.EntityUtil
import com.telsaria.ampjpb.util.RecursionGuard
import com.telsaria.ampjpb.util.annotation.JoinTable
import com.intellij.notification.NotificationType
import com.intellij.openapi.actionSystem.ActionUpdateThread
import com.intellij.openapi.actionSystem.AnActionEvent
import com.intellij.openapi.project.Project
import com.telsaria.ampjpb.util.ActionUtils.isActionInPlace

class ShowEntityDdlAction : JpbProjectAction(EntityResourceBundle.message("show.ddl.action"), JpaIcons.DDL_SCRIPTS) {

  companion object {
    const val ID = "com.telsaria.ampjpb.showEntityDdl"
  }

  /**
   * With BGT, update checks such as the PSI lookup in getTableName run off the UI thread.
   */
  override fun getActionUpdateThread(): ActionUpdateThread {
    return ActionUpdateThread.BGT
  }

  override fun doActionPerformed(e: AnActionEvent, project: Project) {
    val tableName = getTableName(e)

    val notificationManager = HNotificationManager.getInstance(project)

    val chooseDdlTableDialog = ChooseDdlTableDialog(project, tableName)

    if (!chooseDdlTableDialog.showAndGet())
      return

    val selectedTable = chooseDdlTableDialog.getSelectedTable()

    val selectedTableName = selectedTable.table
    // If the pointed-to class no longer exists, the element is null and the action ends without
    // output.
    val entity = selectedTable.psiPointer.element?.let { EntityPsi.getInstance(it) } ?: return
    // The selected table comes first, followed by join, collection and audit tables; duplicate
    // names are not removed.
    val tableNames = mutableListOf(selectedTableName)

    tableNames += getJoinTableNames(entity)
    tableNames += getCollectionTableNames(entity)

    val auditEntity = AuditEntity.getInstance(entity)
    if (auditEntity != null) {
      auditEntity.table?.let { tableNames.add(it) }
      tableNames += getJoinTableNames(auditEntity)
      tableNames += getCollectionTableNames(auditEntity)
    }

    val dbType = chooseDdlTableDialog.getDbType()

    // Any exception from generation is reported with the database type, and nothing further
    // happens.
    val generatedSql = try {
      LiquibaseSqlGenerator.getInstance(project).generateTableSql(dbType, *tableNames.toTypedArray())
    } catch (ex: Exception) {
      DiffGeneratorErrorDialog.show(project, ex, dbType)
      return
    }

    if (generatedSql.isEmpty()) {
      notificationManager.showNotification(
              FlywayResourceBundle.message("generated.empty.ddl"),
              NotificationType.WARNING
      )
      return;
    }

    SqlPreviewDialog(generatedSql, project).show()
  }

  private fun getJoinTableNames(entity: Entity) =
          entity.allAttributes.mapNotNull {
            when {
              // An explicit join table name is used first; a join table without a name yields
              // null, which mapNotNull drops.
              it.joinTable != JoinTable.NULL_ANNOTATION -> it.joinTable.name
              // A many-to-many attribute with no join table annotation gets its name from the
              // implicit naming strategy; other attributes add nothing.
              it.cardinality == EntityAttribute.Cardinality.MANY_TO_MANY -> entity.psiClass?.project
                      ?.let { project ->
                        IntellijDatabaseManager.getInstance(project).getImplicitNameStrategy().determineJoinTableName(entity, it)
                      }
              else -> null
            }
          }

  private fun getCollectionTableNames(entity: Entity, recursionGuard: RecursionGuard = RecursionGuard()): List<String> {
    // One guard is shared through the recursion; when it yields null, the method returns an empty
    // list.
    return recursionGuard.computeWithAssertionNoRecursion(entity) {
      val tableNames = mutableListOf<String>()

      tableNames += entity.allAttributes
              .mapNotNull {
                it.getCollectionTable(entity)?.name
              }

      // Embedded attributes whose type is an entity are searched in turn, so collection tables
      // declared inside embeddables are included.
      tableNames += entity.allAttributes
              .filter { it.isEmbedded }
              .mapNotNull { it.type as? EntityPsi? }
              .flatMap {
                getCollectionTableNames(it, recursionGuard)
              }
      tableNames;
    } ?: emptyList()
  }

  override fun customUpdate(e: AnActionEvent, project: Project) {
    val presentation = e.presentation

    // In the structure toolbar and Go To Action, the action is shown even when no entity is
    // selected.
    if (isActionInPlace(e, "JpaStructureToolBar")
        || isActionInPlace(e, "GoToAction")
    ) {
      presentation.setEnabledAndVisible(true)
      return;
    }

    val isEnable = getTableName(e) != null;
    presentation.setEnabledAndVisible(isEnable)

  }

  private fun getTableName(event: AnActionEvent): String? {
    val pc = ActionUtils.findSelectedPsiClass(event) ?: return null
    val entityClass = pc

    val tableName = EntityUtil.getTable(entityClass)
    // A null or blank table name counts as no table, which hides the action and leaves the dialog
    // without a preset table.
    return if (tableName.isNullOrBlank()) {
      null
    } else tableName
  }

}
