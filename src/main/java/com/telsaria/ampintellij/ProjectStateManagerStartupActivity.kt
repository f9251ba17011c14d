/*
 * Runs once a project opens, initialising its state manager so it hears close events.
 */
package com.telsaria.ampintellij

import com.intellij.openapi.project.Project
import com.intellij.openapi.startup.ProjectActivity

class ProjectStateManagerStartupActivity : ProjectActivity {
    override suspend fun execute(project: Project) {
        ProjectStateManger.getInstance(project).init()
    }
}
