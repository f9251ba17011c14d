/*
 * Defines the dialog for creating a plain MVC controller and the model it edits. The secondary
 * constructor first builds a model with project-derived defaults, lets the caller adjust it, and
 * only then passes it to the base view. The panel shows the shared class-creation rows followed by
 * a separate request path row.
 */
package com.telsaria.ampsbb.controller.mvc

import com.telsaria.ampintellij.util.SourcesUtils
import com.telsaria.ampjpb.model.SourceLanguage
import com.telsaria.ampjpb.util.toPsiDir
import com.telsaria.ampjpb.util.SourceLanguageUtil
import com.telsaria.ampsbb.controller.AbstractControllerView
import com.intellij.openapi.project.Project
import com.intellij.openapi.ui.DialogPanel
import com.intellij.openapi.vfs.VirtualFile
import com.intellij.psi.PsiDirectory
import com.intellij.ui.dsl.builder.panel

class ControllerView private constructor(
    project: Project,
    isMvcAvailable: Boolean,
    model: Model,
) : AbstractControllerView<ControllerView.Model>(project, isMvcAvailable, model) {
    override val packageRecentKey = "SpringBuddy.Controller.DestinationPackage"

    constructor(
        project: Project,
        isMvcAvailable: Boolean,
        configureModel: (Model) -> Unit,
    ) : this(project, isMvcAvailable, Model.build(project, configureModel))

    override fun createComponent(): DialogPanel = panel {
        classCreationRows()
        group(indent = false) {
            requestPathRow()
        }
    }

    class Model(
        className: String,
        packageName: String,
        selectedRootsDir: PsiDirectory?,
        suggestedSourceRoots: List<VirtualFile>,
        generationLanguage: SourceLanguage,
        requestPath: String,
    ) : AbstractControllerView.Model(className, packageName, selectedRootsDir, suggestedSourceRoots, generationLanguage, requestPath) {
        companion object {
            /**
             * Defaults are filled in before configure runs, so the callback receives a complete
             * model and may overwrite any of its fields.
             */
            fun build(project: Project, configure: (Model) -> Unit): Model {
                val availableSourceRoots = SourcesUtils.getSuitableDestinationSourceRoots(project)
                val model = Model(
                    className = "",
                    packageName = "",
                    selectedRootsDir = availableSourceRoots.firstOrNull()?.toPsiDir(project),
                    suggestedSourceRoots = availableSourceRoots,
                    generationLanguage = SourceLanguageUtil.getLanguageNN(project),
                    requestPath = "",
                )
                // apply runs configure with the model as its argument, and the same instance is
                // returned.
                model.apply(configure)
                return model
            }
        }
    }
}
