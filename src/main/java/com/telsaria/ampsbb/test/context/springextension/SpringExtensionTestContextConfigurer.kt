/*
 * Adds @ExtendWith(SpringExtension) to a generated test class after the base configurer has
 * applied the shared context settings. It is registered as a project-level service, which the
 * provider looks up.
 */
package com.telsaria.ampsbb.test.context.springextension

import com.telsaria.ampsbb.service.annotation.addAnnotation
import com.telsaria.ampsbb.service.annotation.setAnnotationValue
import com.telsaria.ampsbb.test.context.TestContextConfigurer
import com.telsaria.ampsbb.test.model.TestGenerationModel
import com.telsaria.ampsbb.test.service.TestTemplates
import com.intellij.openapi.components.Service
import com.intellij.openapi.project.Project
import org.jetbrains.uast.UClass

@Service(Service.Level.PROJECT)
class SpringExtensionTestContextConfigurer(project: Project) :
    TestContextConfigurer<SpringExtensionTestContextModel>(project) {

    override fun configure(
        uClass: UClass,
        testModel: SpringExtensionTestContextModel,
        testGenerationModel: TestGenerationModel
    ) {
        // Shared settings from the model are applied first, and only after that is the extension
        // annotation added to the class.
        super.configure(uClass, testModel, testGenerationModel)

        val annotation = uClass.javaPsi.addAnnotation("org.junit.jupiter.api.extension.ExtendWith")

        val classValueAttribute = TestTemplates
            .getInstance(uClass.javaPsi)
            ?.classRef("org.springframework.test.context.junit.jupiter.SpringExtension")

        // Nothing is set if addAnnotation returns null. The class reference itself may be null
        // when TestTemplates has no instance for this class.
        annotation?.setAnnotationValue(null, classValueAttribute)
    }
}
