/*
 * Declares the extension point through which test-context providers are registered, and lookups
 * over it. Registered providers are read per project and ordered by presentation priority. A typed
 * lookup then returns the first provider in that order whose model class matches.
 */
package com.telsaria.ampsbb.test.context

import com.telsaria.ampsbb.test.TestConfigurationProvider
import com.telsaria.ampsbb.test.model.TestContextModel
import com.intellij.openapi.extensions.ExtensionPointName
import com.intellij.openapi.project.Project

interface TestContextProvider<T : TestContextModel> : TestConfigurationProvider<T> {

    companion object {
        val EP: ExtensionPointName<TestContextProvider<*>> =
            ExtensionPointName("com.telsaria.ampsbb.test.testContextProvider")

        /**
         * Ascending order, so a smaller priority value comes first; providers with equal priority
         * keep their registration order.
         */
        fun providers(project: Project) = EP.getExtensions(project).sortedBy { it.presentation.priority }

        /**
         * Requires an exact modelClass match, so a provider for a superclass or subclass is not
         * chosen; returns null when none matches.
         */
        fun <T : TestContextModel> provider(project: Project, modelClass: Class<T>):
            TestContextProvider<T>? = providers(project).filterIsInstance<TestContextProvider<T>>().firstOrNull {
                it.modelClass == modelClass
            }
    }

    /**
     * May be null.
     */
    val contextAnnotationFqn: String?
}
