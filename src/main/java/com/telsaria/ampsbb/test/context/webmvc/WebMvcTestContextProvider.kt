/*
 * Describes the @WebMvcTest test context: the annotation that marks it, how it is shown, its model
 * type and default, and where its configurer and settings panel come from. The annotation name is
 * chosen once from the project's Boot version when the provider is built. The configurer is shared
 * per project, while each call to configurable builds a new panel for one generation context.
 */
package com.telsaria.ampsbb.test.context.webmvc

import com.telsaria.ampsbb.test.TestConfigurable
import com.telsaria.ampsbb.test.TestConfigurationProvider
import com.telsaria.ampsbb.test.context.TestContextProvider
import com.telsaria.ampsbb.test.gui.wizard.TestGenerationContext
import com.telsaria.ampsbb.test.msg.TestGenerationBundle
import com.telsaria.ampsbb.util.SpringIcons
import com.telsaria.ampsbb.util.SpringUtil
import com.intellij.openapi.Disposable
import com.intellij.openapi.components.service
import com.intellij.openapi.project.Project

class WebMvcTestContextProvider(val project: Project) : TestContextProvider<WebMvcContextModel> {

    /**
     * Must match the name the configurer adds, including the Boot 4 package switch, or the context
     * is not recognised on existing classes.
     */
    override val contextAnnotationFqn: String =
        if (SpringUtil.isBoot4(project))
            "org.springframework.boot.webmvc.test.autoconfigure.WebMvcTest"
        else
            "org.springframework.boot.test.autoconfigure.web.servlet.WebMvcTest"

    /**
     * Name and documentation come from the message bundle, while the description is the literal
     * annotation text.
     */
    override val presentation =
        TestConfigurationProvider.Presentation(
            name = TestGenerationBundle.message("spring.test.context.model.context.webMvc"),
            description = "@WebMvcTest",
            icon = SpringIcons.Configurations.webIcon,
            documentation = TestGenerationBundle.message("spring.test.context.model.context.webMvc.documentation")
        )

    override val modelClass: Class<WebMvcContextModel> = WebMvcContextModel::class.java

    /**
     * Each call returns a new model, so defaults are not shared between generations.
     */
    override fun defaultModel() = WebMvcContextModel()

    /**
     * The configurer is a project service, so one instance is shared per project.
     */
    override fun configurer() = project.service<WebMvcTestContextConfigurer>()

    /**
     * The panel gets this provider and the given disposable.
     */
    override fun configurable(context: TestGenerationContext, disposable: Disposable): TestConfigurable<WebMvcContextModel> =
        WebMvcTestContextConfigurable(project, this, context, disposable)
}
