/*
 * Palette action for editing JPA-related Spring properties. After the user picks a property
 * source, readModel loads its current values into a JpaSettingsModel and a dialog edits that
 * model. On confirmation, JpaSettingsConfigurer writes the model back to the same property source.
 * Keys missing from the source leave the model's own initial values in place.
 */
package com.telsaria.ampsbb.palette.persistence

import com.telsaria.ampintellij.module.HModule
import com.telsaria.ampintellij.properties.PropertySource
import com.telsaria.ampintellij.properties.util.PropertySourceSelector
import com.telsaria.ampintellij.ui.toolwindow.palette.item.Item
import com.telsaria.ampjpb.JpaIcons
import com.telsaria.ampsbb.facet.jpa.jpa.JpaBootstrapMode
import com.telsaria.ampsbb.facet.jpa.jpa.JpaDatabase
import com.telsaria.ampsbb.jpa.hibernate.AutoDdlType
import com.telsaria.ampsbb.palette.persistence.jpa.JpaSettingsConfigurer
import com.telsaria.ampsbb.palette.persistence.jpa.JpaSettingsDialog
import com.telsaria.ampsbb.palette.persistence.jpa.JpaSettingsModel
import com.intellij.openapi.application.runReadAction
import com.intellij.openapi.module.ModuleUtilCore
import com.intellij.openapi.project.Project
import com.intellij.psi.PsiFile

import javax.swing.Icon

class JpaSettingsItem: Item("Persistence") {
    override fun getCaption(): String {
        return "JPA Settings"
    }

    override fun getIcon(): Icon {
        return JpaIcons.Persistence.Unit
    }

    override fun actionPerformed(project: Project, psiFile: PsiFile, insertToCaretPosition: Boolean) {
        // A file outside any module has no module, so no selector or dialog appears.
        val module = ModuleUtilCore.findModuleForFile(psiFile) ?: return
        PropertySourceSelector.selectPropertySource(psiFile, insertToCaretPosition) { ps ->
            val model = readModel(ps)
            val dialog = JpaSettingsDialog(project, model)
            // Settings are written only when the dialog closes with OK; cancelling discards the
            // edits.
            if (dialog.showAndGet()) {
                // The configurer takes dialog.model rather than the local model, so it gets
                // whatever the dialog holds after editing.
                JpaSettingsConfigurer(dialog.model, ps, HModule.of(module))
                    .configure(true)
            }
        }
    }

    /**
     * Every key is looked up under a read action, and each key that is present overwrites one
     * model field.
     */
    private fun readModel(ps: PropertySource): JpaSettingsModel {
        return runReadAction {
            val model = JpaSettingsModel()
            ps.findProperty("spring.jpa.database-platform")?.let {
                // The raw value is matched against each constant's toString. An unrecognised
                // value, such as a misspelled platform, falls back to DEFAULT instead of keeping
                // the model's initial value.
                model.databasePlatform = JpaDatabase.values().find { value -> value.toString() == it.value } ?: JpaDatabase.DEFAULT
            }
            ps.findProperty("spring.jpa.defer-datasource-initialization")?.let {
                // Flags read with an equality test are true only for the exact text true, so TRUE
                // or yes yields false.
                model.deferDatasourceInitialization = it.value == "true"
            }
            ps.findProperty("spring.jpa.generate-ddl")?.let {
                model.generateDdl = it.value == "true"
            }
            ps.findProperty("spring.jpa.mapping-resources")?.let {
                model.mappingResources = it.value
            }
            ps.findProperty("spring.jpa.open-in-view")?.let {
                // This check is inverted: any value other than the exact text false yields true,
                // including TRUE or an empty value. use-new-id-generator-mappings is read the same
                // way.
                model.openInView = it.value != "false"
            }
            ps.findProperty("spring.jpa.show-sql")?.let {
                model.showSql = it.value == "true"
            }
            ps.findProperty("spring.jpa.properties.hibernate.format_sql")?.let {
                model.formatSql = it.value == "true"
            }
            ps.findProperty("spring.data.jpa.repositories.bootstrap-mode")?.let {
                model.bootstrapMode = JpaBootstrapMode.values().find { value -> value.toString() == it.value } ?: JpaBootstrapMode.DEFAULT
            }
            ps.findProperty("spring.data.jpa.repositories.enabled")?.let {
                model.repositoriesEnabled = it.value == "true"
            }
            ps.findProperty("spring.jpa.hibernate.use-new-id-generator-mappings")?.let {
                model.useNewIdGeneratorMappings = it.value != "false"
            }
            ps.findProperty("spring.jpa.hibernate.ddl-auto")?.let {
                // An unrecognised ddl-auto value falls back to NONE, not to a DEFAULT constant.
                model.ddlAuto = AutoDdlType.values().find { value -> value.toString() == it.value } ?: AutoDdlType.NONE
            }
            ps.findProperty("spring.jpa.hibernate.naming.implicit-strategy")?.let {
                // Naming strategies and mapping resources are copied as written, with no
                // validation.
                model.implicitStrategy = it.value
            }
            ps.findProperty("spring.jpa.hibernate.naming.physical-strategy")?.let {
                model.physicalStrategy = it.value
            }

            model
        }
    }
}
