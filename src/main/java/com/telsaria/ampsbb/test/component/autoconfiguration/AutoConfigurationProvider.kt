/*
 * Registers auto-configurations as a test component for the test generation wizard. The provider
 * describes the component and hands out an empty default model, a project-level configurer and a
 * fresh configurable on each call. Its one browse action opens a dialog for the module and turns
 * every chosen class into its own configurable. Each of those configurables holds a model that
 * wraps one chosen class.
 */
package com.telsaria.ampsbb.test.component.autoconfiguration

import com.telsaria.ampintellij.module.HModule
import com.telsaria.ampsbb.test.TestConfigurable
import com.telsaria.ampsbb.test.TestConfigurationConfigurer
import com.telsaria.ampsbb.test.TestConfigurationProvider
import com.telsaria.ampsbb.test.TestIcons
import com.telsaria.ampsbb.test.component.TestComponentAction
import com.telsaria.ampsbb.test.component.TestComponentProvider
import com.telsaria.ampsbb.test.gui.autoconfigurations.AutoConfigurationsBrowseDialog
import com.telsaria.ampsbb.test.gui.wizard.TestGenerationContext
import com.telsaria.ampsbb.test.model.TestGenerationModel
import com.telsaria.ampsbb.test.msg.TestGenerationBundle
import com.telsaria.ampsbb.ui.create.clazz.ExistingClassInfo
import com.intellij.openapi.Disposable
import com.intellij.openapi.components.service
import com.intellij.openapi.project.Project
import com.intellij.psi.PsiClass

class AutoConfigurationProvider(
    val project: Project
) : TestComponentProvider<AutoConfigurationModel> {

    /**
     * The same bundle message serves as both the title and the group name, and the description is
     * left empty.
     */
    override val presentation = TestConfigurationProvider.Presentation(
        TestGenerationBundle.message("spring.test.context.model.context.autoconfiguration.category"),
        "",
        TestIcons.autoConfigurationIcon,
        TestConfigurationProvider.ProviderGroup(
            TestGenerationBundle.message("spring.test.context.model.context.autoconfiguration.category"),
            icon = TestIcons.autoConfigurationIcon
        )
    )

    /**
     * True so that several auto-configurations can be added to one test, which fits the browse
     * action returning one configurable per selected class.
     */
    override val allowMultipleConfigurations: Boolean
        get() = true

    override val modelClass: Class<AutoConfigurationModel> = AutoConfigurationModel::class.java

    /**
     * Starts with no class info, so the configurer adds no import for it.
     */
    override fun defaultModel(): AutoConfigurationModel {
        return AutoConfigurationModel()
    }

    override fun configurer(): TestConfigurationConfigurer<AutoConfigurationModel> {
        return project.service<AutoConfigurationConfigurer>()
    }

    override fun configurable(
        context: TestGenerationContext,
        disposable: Disposable
    ): TestConfigurable<AutoConfigurationModel> {
        // Builds a new configurable on each call, so each selected class gets its own page and
        // model.
        return AutoConfigurationConfigurable(project, this, context, disposable)
    }

    override fun actions(
        context: TestGenerationContext,
        testGenerationModel: TestGenerationModel,
        disposable: Disposable,
        configurableHandler: (List<TestConfigurable<AutoConfigurationModel>>) -> Unit
    ): List<TestComponentAction<AutoConfigurationModel>> {
        return listOf(object : TestComponentAction<AutoConfigurationModel>(
            TestGenerationBundle.message("spring.test.context.model.context.autoconfiguration.browse"),
            configurableHandler,
            presentation.description,
            presentation.icon
        ) {
            override fun createConfigurables(): List<TestConfigurable<AutoConfigurationModel>> {
                // Prefers the module's test module and falls back to its root module when there is
                // none.
                val testModule = HModule.of(context.module).testModule ?: HModule.of(context.module).rootModule
                val dialog = AutoConfigurationsBrowseDialog(testModule)
                // Only a confirmed dialog yields configurables; otherwise the action returns an
                // empty list.
                return if (dialog.showAndGet()) {
                    // Maps each selected class to one configurable; for example, choosing three
                    // classes gives three configurables, each with a model wrapping one class.
                    dialog.getSelectedConfigurations().map { psiClass: PsiClass ->
                        configurable(context, disposable).apply {
                            setModel(AutoConfigurationModel(ExistingClassInfo(psiClass)))
                        }
                    }
                } else {
                    emptyList()
                }
            }
        })
    }
}
