/*
 * Describes one kind of test configuration. Its Presentation is used for display and can be
 * grouped under a ProviderGroup. It also supplies factories for the default model, for the
 * configurer that applies the model, and for the settings UI bound to a generation context and a
 * Disposable.
 */
package com.telsaria.ampsbb.test

import com.telsaria.ampsbb.test.gui.wizard.TestGenerationContext
import com.telsaria.ampsbb.test.model.TestModel
import com.intellij.openapi.Disposable
import javax.swing.Icon

interface TestConfigurationProvider<T : TestModel> {

    class ProviderGroup(
        val name: String,
        val description: String? = null,
        val icon: Icon? = null
    )

    class Presentation(
        val name: String,
        val description: String,
        val icon: Icon? = null,
        val category: ProviderGroup? = null,
        val helpId: String? = null,
        val documentation: String? = null,
        val priority: Int = 0,
    )

    val presentation: Presentation

    /**
     * Runtime token for T, which generics erase.
     */
    val modelClass: Class<T>

    fun defaultModel(): T

    fun configurer(): TestConfigurationConfigurer<T>

    /**
     * Creates the configurable for this configuration type.
     * */
    fun configurable(context: TestGenerationContext, disposable: Disposable): TestConfigurable<T>
}
