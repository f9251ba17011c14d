/*
 * Registers the SpringExtension choice for test context generation and ties together its
 * presentation, default model, annotation configurer and settings panel. configurer fetches the
 * project-level service, while configurable builds a new panel on each call and passes this
 * provider so the panel can read the presentation.
 */
package com.telsaria.ampsbb.test.context.springextension

import com.telsaria.ampsbb.test.TestConfigurable
import com.telsaria.ampsbb.test.TestConfigurationProvider
import com.telsaria.ampsbb.test.context.TestContextProvider
import com.telsaria.ampsbb.test.gui.wizard.TestGenerationContext
import com.telsaria.ampsbb.test.msg.TestGenerationBundle
import com.telsaria.ampsbb.util.SpringIcons
import com.intellij.openapi.Disposable
import com.intellij.openapi.components.service
import com.intellij.openapi.project.Project

class SpringExtensionTestContextProvider(
    val project: Project
) : TestContextProvider<SpringExtensionTestContextModel> {

    override val contextAnnotationFqn: String? = null
    /**
     * The literal label mirrors the annotation the configurer writes, and the priority of -100
     * places this entry relative to the other context providers.
     */
    override val presentation: TestConfigurationProvider.Presentation = TestConfigurationProvider.Presentation(
        TestGenerationBundle.message("spring.test.context.model.springRunner"),
        "@ExtendWith(SpringExtension)",
        SpringIcons.Configurations.configurationsIcon,
        priority = -100,
        documentation = TestGenerationBundle.message("spring.test.context.model.springRunner.documentation")
    )

    override val modelClass: Class<SpringExtensionTestContextModel> = SpringExtensionTestContextModel::class.java

    /**
     * All defaults are used: no event recording, no dirtiesContext and no profiles.
     */
    override fun defaultModel() = SpringExtensionTestContextModel()

    override fun configurer() = project.service<SpringExtensionTestContextConfigurer>()

    override fun configurable(
        context: TestGenerationContext,
        disposable: Disposable
    ): TestConfigurable<SpringExtensionTestContextModel> =
        SpringExtensionTestContextConfigurable(project, this, context, disposable)
}
