/*
 * Registers the test configuration component for the test generation wizard: its presentation, a
 * default empty model, the configurer that applies it and the configurable page that edits it. Its
 * two actions build pages either from a newly described class or from existing classes picked in a
 * browse dialog. Each page receives its model through setModel before it is returned, and a
 * cancelled dialog yields an empty list. The configurer is the shared project-level service, while
 * each configurable is a new instance.
 */
package com.telsaria.ampsbb.test.component.configuration

import com.telsaria.ampintellij.module.HModule
import com.telsaria.ampsbb.test.TestConfigurable
import com.telsaria.ampsbb.test.TestIcons
import com.telsaria.ampsbb.test.component.TestComponentAction
import com.telsaria.ampsbb.test.component.TestComponentProvider
import com.telsaria.ampsbb.test.gui.testconfigurations.TestConfigurationCreateDialog
import com.telsaria.ampsbb.test.gui.testconfigurations.TestConfigurationsBrowseDialog
import com.telsaria.ampsbb.test.gui.wizard.TestGenerationContext
import com.telsaria.ampsbb.test.model.TestConfigurationModel
import com.telsaria.ampsbb.test.model.TestGenerationModel
import com.telsaria.ampsbb.test.msg.TestGenerationBundle
import com.telsaria.ampsbb.ui.create.clazz.ExistingClassInfo
import com.intellij.openapi.Disposable
import com.intellij.openapi.components.service
import com.intellij.openapi.project.Project

class TestConfigurationProvider(val project: Project) : TestComponentProvider<TestConfigurationModel> {

    /**
     * The category title also serves as the group name; the description is empty, and both actions
     * reuse this description and icon.
     */
    override val presentation: com.telsaria.ampsbb.test.TestConfigurationProvider.Presentation = com.telsaria.ampsbb.test.TestConfigurationProvider.Presentation(
            TestGenerationBundle.message("spring.test.context.model.context.configuration.category"),
            "", TestIcons.testConfigurationIcon,
            com.telsaria.ampsbb.test.TestConfigurationProvider.ProviderGroup(
                    TestGenerationBundle.message("spring.test.context.model.context.configuration.category"),
                    icon = TestIcons.testConfigurationIcon))

    override val allowMultipleConfigurations = true

    override val modelClass: Class<TestConfigurationModel> = TestConfigurationModel::class.java

    override fun defaultModel(): TestConfigurationModel {
        return TestConfigurationModel()
    }

    /**
     * Returns the project-level service rather than a new object, so every call gets the same
     * instance.
     */
    override fun configurer(): com.telsaria.ampsbb.test.TestConfigurationConfigurer<TestConfigurationModel> = project.service<TestConfigurationConfigurer>()

    override fun configurable(context: TestGenerationContext, disposable: Disposable): TestConfigurable<TestConfigurationModel> {
        return TestConfigurationConfigurable(project, this, context, disposable)
    }

    /**
     * Both actions share the wizard context, disposable and handler passed in here.
     */
    override fun actions(context: TestGenerationContext, testGenerationModel: TestGenerationModel, disposable: Disposable, configurableHandler: (List<TestConfigurable<TestConfigurationModel>>) -> Unit): List<TestComponentAction<TestConfigurationModel>> {
        val newTestConfigurationAction = object : TestComponentAction<TestConfigurationModel>(
                TestGenerationBundle.message("spring.test.context.model.context.configuration.createNew"),
                configurableHandler,
                presentation.description,
                presentation.icon) {

            override fun createConfigurables(): List<TestConfigurable<TestConfigurationModel>> {
                // A null class name for the test being generated is passed as an empty string.
                val dialog = TestConfigurationCreateDialog(project, context.directory, testGenerationModel.classInfo.className ?: "", false)
                if (dialog.showAndGet()) {
                    val model = dialog.testConfigurationModel()
                    // Builds one page and fills it with the model from the dialog before returning
                    // it.
                    return listOf(configurable(context, disposable).let {
                        it.setModel(model)
                        it
                    })
                }
                return emptyList()
            }
        }

        val importTestConfigurationAction = object : TestComponentAction<TestConfigurationModel>(
                TestGenerationBundle.message("spring.test.context.model.context.configuration.import"),
                configurableHandler,
                presentation.description,
                presentation.icon) {
            override fun createConfigurables(): List<TestConfigurable<TestConfigurationModel>> {
                // Browses in the module's test module when there is one, otherwise in its root
                // module, starting from the context directory.
                val dialog = TestConfigurationsBrowseDialog(HModule.of(context.module).testModule ?: HModule.of(context.module).rootModule, context.directory,
                        testGenerationModel.classInfo.className)
                if (dialog.showAndGet()) {
                    return dialog
                            .selectedConfigurations
                            .map {
                                configurable(context, disposable).let { configurable ->
                                    configurable.setModel(TestConfigurationModel(ExistingClassInfo(it)))
                                    configurable
                                }
                            }
                }
                return emptyList()
            }
        }
        // The create action is listed before the import action.
        return listOf(newTestConfigurationAction, importTestConfigurationAction)
    }
}
