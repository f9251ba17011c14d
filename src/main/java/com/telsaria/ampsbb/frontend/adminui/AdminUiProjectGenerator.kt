/*
 * Runs the frontend generator package through npx in a console and returns a promise for the run's
 * outcome. generate builds the command line from the creation model and the target path. It
 * publishes a batch file change start during command-line setup and the matching completion once
 * the run is processed, so the two events frame the files the generator writes. Success output and
 * failure messages are only logged here; callers react through the returned promise.
 */
package com.telsaria.ampsbb.frontend.adminui

import com.telsaria.ampintellij.util.CliUtil
import com.telsaria.ampsbb.frontend.FrontConstants.GENERATOR_APP_TEMPLATE
import com.telsaria.ampsbb.frontend.FrontConstants.GENERATOR_PACKAGE
import com.telsaria.ampsbb.frontend.FrontIcons
import com.telsaria.ampsbb.frontend.SpringFrontendMessageBundle
import com.telsaria.ampsbb.frontend.adminui.ui.AdminUiCreationModel
import com.intellij.ide.file.BatchFileChangeListener
import com.intellij.openapi.diagnostic.Logger
import com.intellij.openapi.progress.util.BackgroundTaskUtil
import com.intellij.openapi.util.registry.Registry
import org.jetbrains.concurrency.AsyncPromise

object AdminUiProjectGenerator {

    private val log = Logger.getInstance(AdminUiProjectGenerator::class.java)

    fun generate(model: AdminUiCreationModel, path: String): AsyncPromise<String> {
        val runner = CliUtil.createCommandLine(true) {
            // The version comes from a registry key and is trimmed. A blank or whitespace-only
            // value becomes "latest", so " 1.2.0 " resolves to "1.2.0" and "  " resolves to
            // "latest".
            var generatorVersion = Registry.stringValue("amplicode.frontend.generator.version").trim()
            if (generatorVersion.isEmpty()) {
                generatorVersion = "latest"
            }
            // model.npx and model.project must be set, or the !! throws before anything runs. The
            // path is passed as the generator's target directory.
            with(CliUtil) { prepareExecutableForCurrentOs(
                model.npx!!.toString(), *arrayOf(
                    "--yes",
                    "$GENERATOR_PACKAGE@$generatorVersion",
                    "--appName", model.projectName,
                    "--template", GENERATOR_APP_TEMPLATE,
                    "--serverUrl", model.host,
                    "--restBasePath", model.apiPath,
                    "--targetDir", path
                )
            ) }
            // This start event is paired with batchChangeCompleted in onProcessed, which fires
            // after both success and error.
            BackgroundTaskUtil.syncPublisher(BatchFileChangeListener.TOPIC)
                .batchChangeStarted(model.project!!, "React Admin UI generation")
        }
        return runner.showConsole(
            model.project!!,
            SpringFrontendMessageBundle.message("generation.runConfig.title"),
            FrontIcons.NPM
        ).onSuccess {
            log.info("AdminUi project generated:\n$it")
        }.onError {
            log.warn("AdminUi project isn't generated:\n${it.localizedMessage}")
        }.onProcessed {
            BackgroundTaskUtil.syncPublisher(BatchFileChangeListener.TOPIC).batchChangeCompleted(model.project!!)
        }
    }
}
