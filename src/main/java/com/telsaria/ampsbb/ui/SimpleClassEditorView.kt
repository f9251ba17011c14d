/*
 * Provides a class editor view whose model is built either from an action event or directly from a
 * project. The action-event constructor gets its model from Model.create, which runs setUp on a
 * fresh Model before the view receives it. build instead presets the source roots, the language
 * and the root directory, then runs the caller's configure block last so that block can override
 * those presets.
 */
package com.telsaria.ampsbb.ui

import com.telsaria.ampintellij.util.SourcesUtils
import com.telsaria.ampjpb.util.SourceLanguageUtil
import com.telsaria.ampjpb.util.toPsiDir
import com.intellij.openapi.actionSystem.AnActionEvent
import com.intellij.openapi.project.Project

open class SimpleClassEditorView(
    project: Project,
    model: SimpleClassEditorView.Model,
    override val packageRecentKey: String
) : ClassEditorView<SimpleClassEditorView.Model>(project, model) {
    constructor(e: AnActionEvent, packageRecentKey: String, includeTestSources: Boolean = false) :
            this(e.project ?: throw IllegalStateException(), Model.create(e, includeTestSources), packageRecentKey)

    class Model : ClassEditorView.Model() {
        companion object {
            fun create(e: AnActionEvent, includeTestSources: Boolean = false): Model {
                val model = Model()
                model.setUp(e, includeTestSources)
                return model
            }

            // Creates a model preset with the project's destination source roots and language
            fun build(project: Project, configure: Model.() -> Unit = {}): Model {
                val availableSourceRoots = SourcesUtils.getSuitableDestinationSourceRoots(project)
                val model = Model().apply {
                    sourceRoots = availableSourceRoots
                    selectedLanguage = SourceLanguageUtil.getLanguageNN(project)
                    // This is null when no suitable source root exists; otherwise the first root
                    // is selected.
                    selectedRootsDir = availableSourceRoots.firstOrNull()?.toPsiDir(project)
                }
                model.configure()
                return model
            }
        }
    }
}
