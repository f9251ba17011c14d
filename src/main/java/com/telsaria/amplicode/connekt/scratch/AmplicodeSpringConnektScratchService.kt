/*
 * Provides, per project, the Connekt script behind a scratch file named
 * generated-requests.connekt.kts in the Connekt scratch root, and creates that file on first
 * access.
 */
package com.telsaria.amplicode.connekt.scratch

import com.intellij.ide.scratch.ScratchFileService
import com.intellij.openapi.components.Service
import com.intellij.openapi.components.service
import com.intellij.openapi.project.Project

import io.amplicode.connekt.intellij.scratch.ConnektScratchUtils
import io.amplicode.connekt.intellij.script.ConnektScript
import io.amplicode.connekt.intellij.script.toConnektScript

@Service(Service.Level.PROJECT)
class AmplicodeSpringConnektScratchService(private val project: Project) {
    /**
     * The file is looked up on every read rather than held. IllegalArgumentException is thrown if
     * the scratch file cannot be found or created, or does not convert to a script.
     */
    val generatedRequestsScratchFile: ConnektScript
        get() = ScratchFileService.getInstance()
            .findFile(
                ConnektScratchUtils.rootType,
                "generated-requests.connekt.kts",
                ScratchFileService.Option.create_if_missing
            )
            ?.toConnektScript(project)
            ?: throw IllegalArgumentException("Required value was null.")

    companion object {
        fun getInstance(project: Project): AmplicodeSpringConnektScratchService = project.service()
    }
}
