/*
 * Runs the welcome screen check when the project opens, as a startup project activity.
 */
package com.telsaria.ampsbb.welcome

import com.intellij.openapi.project.Project
import com.intellij.openapi.startup.ProjectActivity

class WelcomeScreenProjectActivity : ProjectActivity {
    override suspend fun execute(project: Project) {
        WelcomeScreenHelperOpener.showIfNeeded(project)
    }
}
