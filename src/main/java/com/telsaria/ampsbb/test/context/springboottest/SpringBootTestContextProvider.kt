/*
 * Registers the @SpringBootTest context type. It supplies the display data, the model class and a
 * default model. It also hands out the project-level configurer service, which applies a model to
 * a class, and creates a new form for each wizard context. The form receives this provider so it
 * can read the presentation description.
 */
package com.telsaria.ampsbb.test.context.springboottest

import com.telsaria.ampsbb.test.TestConfigurable
import com.telsaria.ampsbb.test.TestConfigurationProvider
import com.telsaria.ampsbb.test.context.TestContextProvider
import com.telsaria.ampsbb.test.gui.wizard.TestGenerationContext
import com.telsaria.ampsbb.test.msg.TestGenerationBundle
import com.telsaria.ampsbb.util.SpringIcons
import com.intellij.openapi.Disposable
import com.intellij.openapi.components.service
import com.intellij.openapi.project.Project

class SpringBootTestContextProvider(val project: Project) : TestContextProvider<SpringBootTestContextModel> {

    /**
     * Annotation name used to recognise this context kind; the configurer adds the same name.
     */
    override val contextAnnotationFqn: String = "org.springframework.boot.test.context.SpringBootTest"

    override val presentation: TestConfigurationProvider.Presentation =
        TestConfigurationProvider.Presentation(
            TestGenerationBundle.message("spring.test.context.model.springBoot"),
            "@SpringBootTest",
            SpringIcons.Configurations.configurationsIcon,
            documentation = TestGenerationBundle.message("spring.test.context.model.springBoot.documentation")
        )

    override val modelClass: Class<SpringBootTestContextModel> = SpringBootTestContextModel::class.java

    override fun defaultModel(): SpringBootTestContextModel = SpringBootTestContextModel()

    /**
     * Returns the shared project service rather than a new instance on each call.
     */
    override fun configurer(): SpringBootTestContextConfigurer = project.service<SpringBootTestContextConfigurer>()

    /**
     * A new form is created on every call, and its validators live as long as the given
     * disposable.
     */
    override fun configurable(
        context: TestGenerationContext,
        disposable: Disposable
    ): TestConfigurable<SpringBootTestContextModel> = SpringBootTestContextConfigurable(project, this, context, disposable)
}
