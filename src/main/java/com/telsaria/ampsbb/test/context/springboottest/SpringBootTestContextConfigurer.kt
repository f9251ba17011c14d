/*
 * Project service that writes a SpringBootTestContextModel into a test class's PSI after the base
 * context configuration has run. It adds @SpringBootTest and then records only the settings that
 * differ from the defaults. The port goes in as a server.port property on that annotation, and the
 * Boot 3 setting is written only for Boot 3 projects.
 */
package com.telsaria.ampsbb.test.context.springboottest

import com.telsaria.ampsbb.service.annotation.addAnnotation
import com.telsaria.ampsbb.test.context.TestContextConfigurer
import com.telsaria.ampsbb.test.model.TestGenerationModel
import com.telsaria.ampsbb.test.properties.impl.TestAnnotatedPropertiesFileSource
import com.telsaria.ampsbb.util.SpringUtil
import com.intellij.openapi.components.Service
import com.intellij.openapi.project.Project
import org.jetbrains.uast.UClass

@Service(Service.Level.PROJECT)
class SpringBootTestContextConfigurer(project: Project) : TestContextConfigurer<SpringBootTestContextModel>(project) {

    override fun configure(
        uClass: UClass,
        testModel: SpringBootTestContextModel,
        testGenerationModel: TestGenerationModel
    ) {
        super.configure(uClass, testModel, testGenerationModel)

        val springBootAnnotationPsi = uClass.javaPsi.addAnnotation("org.springframework.boot.test.context.SpringBootTest")

        // A null webEnvironment makes the comparison false, so both null and the default value are
        // skipped.
        if (testModel.webEnvironment?.isDefault == false)
            contextManager.setWebEnvironment(uClass.javaPsi, testModel.webEnvironment)

        // This is skipped when addAnnotation returned null, because the port property is attached
        // to that annotation.
        if (WebEnvironment.DEFINED_PORT == testModel.webEnvironment)
            springBootAnnotationPsi?.let {
                TestAnnotatedPropertiesFileSource(it).createProperty("server.port", testModel.port.toString())
            }

        if (SpringUtil.isBoot3(project)) {
            if (testModel.useMainMethod?.isDefault == false)
                contextManager.setUseMainMethod(uClass.javaPsi, testModel.useMainMethod)
        }

        // Empty args are not written at all.
        if (testModel.args.isNotEmpty())
            contextManager.setArgs(uClass.javaPsi, testModel.args)
    }
}
