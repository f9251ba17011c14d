/*
 * When this palette item is triggered from a file, it finds the file's module and has a property
 * source picked. Through the project's DbMigrationService it reads the current Flyway settings
 * from that source. It opens ConfigureDbMigrationDialog with those settings in Flyway mode, and
 * the dialog's model is then passed to DbMigrationUtils.configureDbMigration for the module.
 */
package com.telsaria.ampsbb.palette.dbmigration

import com.telsaria.ampintellij.module.HModule
import com.telsaria.ampintellij.properties.util.PropertySourceSelector
import com.telsaria.ampintellij.ui.dialog.letIfOk
import com.telsaria.ampintellij.ui.toolwindow.palette.item.Item
import com.telsaria.ampjpb.JpaIcons
import com.telsaria.ampsbb.facet.dbmigration.ConfigureDbMigrationDialog
import com.telsaria.ampsbb.facet.dbmigration.DbMigrationType
import com.telsaria.ampsbb.facet.dbmigration.liquibase.DbMigrationUtils
import com.telsaria.ampsbb.service.DbMigrationService
import com.intellij.openapi.components.service
import com.intellij.openapi.module.ModuleUtilCore
import com.intellij.openapi.project.Project
import com.intellij.psi.PsiFile
import javax.swing.Icon

class FlywayMigrationItem : Item("DB Migration") {

    override fun getCaption(): String
        = "Flyway"

    override fun getIcon(): Icon
        = JpaIcons.Liquibase.InitLiquibaseChangelog

    override fun actionPerformed(project: Project, psiFile: PsiFile, insertToCaretPosition: Boolean) {
        // If the file belongs to no module, the method returns and does nothing, because both the
        // read and the apply step need the module.
        val module = ModuleUtilCore.findModuleForFile(psiFile) ?: return
        // The rest runs in the callback with the chosen source, and insertToCaretPosition is
        // passed through to the selector unchanged.
        PropertySourceSelector.selectPropertySource(psiFile, insertToCaretPosition) { propertySource ->
            val initModel = project.service<DbMigrationService>().readFlywayModel(module, propertySource)
            // DbMigrationType.Flyway tells the shared dialog which kind of migration it is
            // editing, and it starts from the model read above.
            ConfigureDbMigrationDialog(module, initModel, DbMigrationType.Flyway, propertySource)
                .letIfOk { DbMigrationUtils.configureDbMigration(it.model, HModule.of(module)) }
        }
    }
}
