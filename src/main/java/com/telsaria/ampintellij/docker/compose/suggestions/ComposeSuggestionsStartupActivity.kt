/*
 * When a project opens, this waits until indexing is finished and then runs suggestForProject as a
 * task on the shared application executor.
 */
package com.telsaria.ampintellij.docker.compose.suggestions

import com.intellij.openapi.project.DumbService
import com.intellij.openapi.project.Project
import com.intellij.openapi.startup.ProjectActivity
import com.intellij.util.concurrency.AppExecutorUtil
import org.jetbrains.concurrency.AsyncPromise

class ComposeSuggestionsStartupActivity : ProjectActivity {

    override suspend fun execute(project: Project) = DumbService.getInstance(project).runWhenSmart {
        AsyncPromise<Unit>().let { promise ->
            AppExecutorUtil.getAppExecutorService().execute {
                // Any Throwable, not only exceptions, is caught and recorded on the promise, so a
                // failure ends inside this task.
                try {
                    ComposeSuggestionService.getInstance(project).suggestForProject()
                    promise.setResult(Unit)
                } catch (e: Throwable) {
                    promise.setError(e)
                }
            }
        }
    }
}
