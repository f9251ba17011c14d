/*
 * Mutable holder for the dialog's choices, filled by field bindings and the npx chooser; project
 * comes from the chosen module and is null without one.
 */
package com.telsaria.ampsbb.frontend.adminui.ui

import com.telsaria.ampsbb.structure.ModuleProvider.SpringBootModule
import com.intellij.openapi.project.Project
import java.nio.file.Path

class AdminUiCreationModel(
    var npx: Path?,
    var module: SpringBootModule?,
    var projectName: String,
    var host: String,
    var apiPath: String,
) {
    val project: Project?
        get() = module?.module?.project
}
