/*
 * Runs as a startup activity when a project opens and loads database driver artifacts in the
 * background. It returns early when the database plugin is enabled, in unit test mode, when the
 * project is not a JPA project, or when the visibility filter rejects it. Only when every check
 * passes does it call the artifacts manager's blocking load.
 */
package com.telsaria.ampjpb.dbdrivers

import com.telsaria.ampintellij.util.ComponentVisibilityFilter
import com.telsaria.ampjpb.db.ddl.DbUtils
import com.telsaria.ampjpb.util.HProjectUtils
import com.intellij.openapi.application.ApplicationManager
import com.intellij.openapi.application.smartReadAction
import com.intellij.openapi.project.Project
import com.intellij.openapi.startup.ProjectActivity
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * @see DatabaseArtifactsManager
 */
class DatabaseArtifactsLoader : ProjectActivity {

    /**
     * Loads database driver artifacts for JPA projects when the database plugin is disabled.
     */
    override suspend fun execute(project: Project) {
        // Drivers are only fetched when the database plugin is disabled.
        if (DbUtils.isDatabasePluginEnabled()) {
            return
        }

        if (ApplicationManager.getApplication().isUnitTestMode) {
            return
        }

        // smartReadAction waits until indexing finishes and runs the check under a read lock,
        // because the JPA check reads the project model.
        val isAppropriateProject = smartReadAction(project) {
            HProjectUtils.isJpaProject(project, null) && !ComponentVisibilityFilter.isNotAcceptable(project)
        }
        if (!isAppropriateProject) {
            return
        }

        // The blocking load is moved to the IO dispatcher so the startup coroutine's own thread is
        // not held while it runs.
        withContext(Dispatchers.IO) {
            val manager = DatabaseArtifactsManager.getInstance()
            manager.loadArtifactsBlocking()
        }
    }
}
