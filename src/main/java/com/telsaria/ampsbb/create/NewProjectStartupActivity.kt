package com.telsaria.ampsbb.create

import com.telsaria.ampsbb.create.wizard.JUST_CREATED_AMPLICODE_PROJECT
import com.telsaria.ampsbb.listener.ProjectSyncListener
import com.intellij.codeInsight.actions.ReformatCodeProcessor
import com.intellij.openapi.application.runInEdt
import com.intellij.openapi.project.Project
import com.intellij.openapi.util.removeUserData
import com.intellij.psi.PsiDocumentManager

/**
 * This class is needed for reformatting java files in the newly created project (classes created with the starter).
 */
class NewProjectStartupActivity(private val project: Project) : ProjectSyncListener {

    override fun afterSync() {
        // Reformatting only runs once after a sync, and only for projects marked as just created
        // by the wizard.
        if (project.getUserData(JUST_CREATED_AMPLICODE_PROJECT) != true) {
            return
        }

        // The reformat and the flag removal run on the event dispatch thread, so the flag stays
        // set until the reformat has been started.
        runInEdt {
            PsiDocumentManager.getInstance(project).run {
                ReformatCodeProcessor(project, false).run()
            }

            project.removeUserData(JUST_CREATED_AMPLICODE_PROJECT)
        }
    }
}
