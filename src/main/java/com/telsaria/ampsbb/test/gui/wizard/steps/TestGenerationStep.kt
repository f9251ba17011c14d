/*
 * Abstract base for the test generation wizard steps: it takes the module and project from the
 * shared context and gives each step its own PropertyGraph. It also supplies an empty default
 * validation and an empty dispose.
 */
package com.telsaria.ampsbb.test.gui.wizard.steps

import com.telsaria.ampsbb.test.gui.wizard.TestGenerationContext
import com.intellij.ide.wizard.StepAdapter
import com.intellij.openapi.Disposable
import com.intellij.openapi.module.Module
import com.intellij.openapi.observable.properties.PropertyGraph
import com.intellij.openapi.project.Project
import com.intellij.openapi.ui.ValidationInfo

/**
 * Base class representing test generation step, which is responsible for some portion of generation UI.
 *
 */
abstract class TestGenerationStep(val context: TestGenerationContext) : StepAdapter(), Disposable {
    val module: Module = context.module
    val project: Project = context.module.project
    /**
     * Each step has its own graph; GeneralSettingsStep creates its lazy name properties from it.
     */
    protected val graph = PropertyGraph()

    abstract fun getCaption(): String

    /**
     * The default reports no validation errors; steps with fields override this.
     */
    open fun validateAll(): List<ValidationInfo> = emptyList()

    override fun dispose() {
    }

    abstract fun getHelpId(): String?
}
