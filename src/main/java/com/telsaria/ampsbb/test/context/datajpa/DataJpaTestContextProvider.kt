/*
 * Registers @DataJpaTest as a kind of test context. It supplies the label, icon and documentation,
 * a default model, the project's configurer service and a new settings UI on request.
 */
package com.telsaria.ampsbb.test.context.datajpa

import com.telsaria.ampsbb.test.TestConfigurable
import com.telsaria.ampsbb.test.TestConfigurationProvider
import com.telsaria.ampsbb.test.context.TestContextProvider
import com.telsaria.ampsbb.test.gui.wizard.TestGenerationContext
import com.telsaria.ampsbb.test.msg.TestGenerationBundle
import com.telsaria.ampsbb.util.SpringIcons
import com.intellij.openapi.Disposable
import com.intellij.openapi.components.service
import com.intellij.openapi.project.Project

class DataJpaTestContextProvider(
        val project: Project
) : TestContextProvider<DataJpaTestContextModel> {

    override val contextAnnotationFqn: String = "org.springframework.boot.test.autoconfigure.orm.jpa.DataJpaTest"

    override val presentation: TestConfigurationProvider.Presentation = TestConfigurationProvider.Presentation(
            TestGenerationBundle.message("spring.test.context.model.context.dataJpa"),
            "@DataJpaTest",
            SpringIcons.Configurations.jpaIcon,
            documentation = TestGenerationBundle.message("spring.test.context.model.context.dataJpa.documentation")
    )

    override val modelClass: Class<DataJpaTestContextModel> = DataJpaTestContextModel::class.java

    /**
     * Uses all defaults: showSql false, DEFAULT bootstrap mode, default filters on, and no
     * application events, dirties context or profiles.
     */
    override fun defaultModel(): DataJpaTestContextModel = DataJpaTestContextModel()

    /**
     * project.service() returns the single project-level instance, so every call shares one
     * configurer.
     */
    override fun configurer(): DataJpaTestContextConfigurer = project.service()

    /**
     * A new configurable is built on each call and receives this provider, from which it reads its
     * banner slogan.
     */
    override fun configurable(
            context: TestGenerationContext,
            disposable: Disposable
    ): TestConfigurable<DataJpaTestContextModel> =
            DataJpaTestContextConfigurable(project, this, context, disposable)
}
