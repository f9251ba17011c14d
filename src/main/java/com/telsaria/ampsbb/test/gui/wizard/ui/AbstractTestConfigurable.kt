/*
 * Base for test configuration panels whose name, slogan, icon and help id come from the provider's
 * presentation. A shared PropertyGraph tracks edits: each propagation marks the panel modified and
 * re-evaluates every row registered through enabledAt or visibleAt. Subclasses therefore tie row
 * state to graph properties instead of wiring listeners themselves.
 */
package com.telsaria.ampsbb.test.gui.wizard.ui

import com.telsaria.ampsbb.test.TestConfigurable
import com.telsaria.ampsbb.test.TestConfigurationProvider
import com.telsaria.ampsbb.test.gui.wizard.TestGenerationContext
import com.telsaria.ampsbb.test.model.TestModel
import com.intellij.openapi.Disposable
import com.intellij.openapi.observable.properties.PropertyGraph
import com.intellij.openapi.project.Project
import com.intellij.ui.dsl.builder.Row

abstract class AbstractTestConfigurable<T: TestModel>(
    val project: Project,
    val provider: TestConfigurationProvider<T>,
    val context: TestGenerationContext,
    val disposable: Disposable
) : TestConfigurable<T> {

    private var testModel: T? = null
    private var isModified = false
    private val enableListeners = mutableListOf<Pair<Row, () -> Boolean>>()
    private val visibleListeners = mutableListOf<Pair<Row, () -> Boolean>>()

    protected val graph: PropertyGraph = PropertyGraph().apply {
        // Runs once a propagation settles, so predicates read final property values; the lists are
        // read afresh each time, so rows registered later are included.
        afterPropagation {
            isModified = true
            enableListeners.forEach {(row, func) -> row.enabled(func()) }
            visibleListeners.forEach {(row, func) -> row.visible(func()) }
        }
    }

    protected fun getTestModel(): T? = testModel

    protected fun setTestModel(testModel: T?) {
        this.testModel = testModel
    }

    override fun getDisplayName() = provider.presentation.name

    override fun apply() { }

    /**
     * With no model yet the panel still reports modified, including after setTestModel(null).
     */
    override fun isModified() = isModified || testModel == null

    override fun getBannerSlogan() = provider.presentation.description

    override fun getIcon(expanded: Boolean) = provider.presentation.icon

    override fun getHelpId() = provider.presentation.helpId

    override fun setModel(model: TestModel) {
        testModel = model as T
    }

    fun setModified(modified: Boolean) { isModified = modified }

    /**
     * Applies the predicate now for the initial state and keeps it for each later propagation.
     */
    protected fun Row.enabledAt(function: () -> Boolean) = apply {
        enableListeners.add(this to function)
        enabled(function())
    }

    protected fun Row.visibleAt(function: () -> Boolean) = apply {
        visibleListeners.add(this to function)
        visible(function())
    }

}
