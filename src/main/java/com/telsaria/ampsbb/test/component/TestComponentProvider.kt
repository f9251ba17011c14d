/*
 * Declares the extension point contract for test component providers, along with helpers that look
 * them up for a project. providers returns the project's registered extensions ordered by
 * presentation.priority, highest first. provider searches that order and returns the first
 * provider whose modelClass equals the requested class, so the highest-priority match wins. It
 * returns null when none matches.
 */
package com.telsaria.ampsbb.test.component

import com.telsaria.ampsbb.test.TestConfigurable
import com.telsaria.ampsbb.test.TestConfigurationProvider
import com.telsaria.ampsbb.test.gui.wizard.TestGenerationContext
import com.telsaria.ampsbb.test.model.TestGenerationModel
import com.telsaria.ampsbb.test.model.TestModel
import com.intellij.openapi.Disposable
import com.intellij.openapi.extensions.ExtensionPointName
import com.intellij.openapi.project.Project

interface TestComponentProvider<T : TestModel> : TestConfigurationProvider<T> {

    /**
     * Allowed to add a few configurations of the same TestModel.
     */
    val allowMultipleConfigurations: Boolean
        get() = true

    fun actions(context: TestGenerationContext,
                testGenerationModel: TestGenerationModel,
                disposable: Disposable,
                configurableHandler: (List<TestConfigurable<T>>) -> Unit): List<TestComponentAction<T>>

    companion object {
        val EP = ExtensionPointName<TestComponentProvider<*>>("com.telsaria.ampsbb.test.testComponentProvider")

        fun providers(project: Project): List<TestComponentProvider<*>> {
            return EP.getExtensions(project).sortedByDescending { it.presentation.priority }
        }

        fun <T : TestModel> provider(project: Project, modelClass: Class<T>): TestComponentProvider<T>? {
            // Type erasure means filterIsInstance only checks for TestComponentProvider. The
            // modelClass equality is what actually narrows the result to T.
            return providers(project).filterIsInstance<TestComponentProvider<T>>().firstOrNull { it.modelClass == modelClass }
        }
    }
}
