/*
 * When this palette item is triggered from a file, it finds the file's module and has a property
 * source picked. Through the project's DbMigrationService it reads the JPA built-in initialisation
 * settings. It opens ConfigureDbMigrationDialog in SQL mode, and the resulting model is passed to
 * DbMigrationUtils.configureDbMigration for the module.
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

class SqlMigrationItem : Item("DB Migration") {

    override fun getCaption(): String
        = "JPA Built-in"

    override fun getIcon(): Icon
        = JpaIcons.Liquibase.InitLiquibaseChangelog

    override fun actionPerformed(project: Project, psiFile: PsiFile, insertToCaretPosition: Boolean) {
        // If the file belongs to no module, the method returns early, because the dialog and the
        // apply step both need the module.
        val module = ModuleUtilCore.findModuleForFile(psiFile) ?: return
        // Unlike the other reads, this one is keyed by the fixed "spring.datasource" prefix and
        // the chosen property source, not by the module.
        PropertySourceSelector.selectPropertySource(psiFile, insertToCaretPosition) { propertySource ->
            val initModel = project.service<DbMigrationService>().readJpaInitModel("spring.datasource", propertySource)
            // DbMigrationType.SQL puts the shared dialog in its JPA built-in mode.
            ConfigureDbMigrationDialog(module, initModel, DbMigrationType.SQL, propertySource)
                .letIfOk { DbMigrationUtils.configureDbMigration(it.model, HModule.of(module)) }
        }
    }
}
