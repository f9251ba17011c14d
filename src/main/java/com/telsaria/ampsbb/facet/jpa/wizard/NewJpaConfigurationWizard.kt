/*
 * Builds the step list of a wizard for a new Spring Data JPA configuration, leaving out steps
 * whose work the module already has, and relabels the button on the last step as Create.
 */
package com.telsaria.ampsbb.facet.jpa.wizard

import com.telsaria.ampsbb.CandidateDependencies
import com.telsaria.ampsbb.jpa.datasource.SpringDataSourceManager
import com.telsaria.ampsbb.model.dependency.BuildSystemModuleProvider
import com.telsaria.ampsbb.service.DbMigrationService
import com.intellij.ide.IdeBundle
import com.intellij.openapi.components.service
import com.intellij.openapi.module.Module
import com.intellij.util.ui.UIUtil

class NewJpaConfigurationWizard(
    module: Module
) : BaseJpaConfigurationWizard("New Spring Data JPA Configuration", module) {

    init {
        val buildSystem = BuildSystemModuleProvider.getBuildSystemModule(module)
        // Without a build system model no step is added at all, and the wizard is initialized with
        // an empty step list.
        if (buildSystem != null) {
            addStep(newJpaConfigurationStep)

            val dataSources = SpringDataSourceManager.getInstance(project).collectDataSources(module)
            // A single data source with a migration model is enough to skip the migration step;
            // when the module has no data sources, any returns false and the step is added.
            val dbMigrationConfigured = dataSources
                .any { project.service<DbMigrationService>().readDbMigrationModel(it) != null }

            if (!dbMigrationConfigured) {
                addStep(dbMigrationStep)
            }

            if (!buildSystem.hasResolvedDependency(CandidateDependencies.Spring.dataJpa)) {
                addStep(additionalJpaLibrariesStep)
            }
        }

        // This runs only after every addStep call, because the south panel built during
        // initialization reads the step count to decide whether a Previous button appears.
        super.init()
    }

    override fun updateButtons(lastStep: Boolean, canGoNext: Boolean, firstStep: Boolean) {
        super.updateButtons(lastStep, canGoNext, firstStep)

        if (lastStep) {
            // The bundle text has its mnemonic marker stripped, and C is then set as the mnemonic.
            nextButton.text = UIUtil.removeMnemonic(IdeBundle.message("button.create"))
            nextButton.setMnemonic('C')
        }
    }

}
