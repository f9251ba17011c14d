package com.telsaria.ampsbb.create

import com.telsaria.ampsbb.create.wizard.JUST_CREATED_AMPLICODE_MODULE
import com.intellij.codeInsight.actions.ReformatCodeProcessor
import com.intellij.openapi.module.Module
import com.intellij.openapi.project.ModuleListener
import com.intellij.openapi.project.Project
import com.intellij.openapi.util.removeUserData

/**
 * This class is needed for reformatting the code of modules just created by the new module wizard.
 */
class CreateSpringBootModuleListener : ModuleListener {

    override fun modulesAdded(project: Project, modules: List<Module>) {
        // A null flag counts as not set, so modules added by anything other than this wizard are
        // left unformatted.
        if (project.getUserData(JUST_CREATED_AMPLICODE_MODULE) != true) {
            return
        }

        for (module in modules) {
            // The false argument asks the processor to reformat the module's files without
            // limiting it to changed text.
            ReformatCodeProcessor(project, module, false).run()
        }

        // The flag is cleared after one batch, so later module additions in the same project are
        // not reformatted.
        project.removeUserData(JUST_CREATED_AMPLICODE_MODULE)
    }
}
