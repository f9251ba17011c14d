/*
 * Configures a generated test class as a Spring MVC slice test. It runs the shared configuration,
 * adds a WebMvcTest annotation if the class lacks one, and then narrows the controllers and
 * default filters through the context manager.
 */
package com.telsaria.ampsbb.test.context.webmvc

import com.telsaria.ampsbb.service.annotation.addAnnotation
import com.telsaria.ampsbb.test.context.TestContextConfigurer
import com.telsaria.ampsbb.test.model.TestGenerationModel
import com.telsaria.ampsbb.util.SpringUtil
import com.intellij.openapi.components.Service
import com.intellij.openapi.project.Project
import org.jetbrains.uast.UClass

@Service(Service.Level.PROJECT)
class WebMvcTestContextConfigurer(project: Project) : TestContextConfigurer<WebMvcContextModel>(project) {

    override fun configure(uClass: UClass, testModel: WebMvcContextModel, testGenerationModel: TestGenerationModel) {
        super.configure(uClass, testModel, testGenerationModel)

        // The annotation lives in a different package when the project is detected as Spring Boot
        // 4, so its name is chosen per project.
        val annotationName = if (SpringUtil.isBoot4(project))
            "org.springframework.boot.webmvc.test.autoconfigure.WebMvcTest"
        else
            "org.springframework.boot.test.autoconfigure.web.servlet.WebMvcTest"

        // Checking first means that reconfiguring an already annotated class adds no duplicate
        // annotation.
        if (!uClass.hasAnnotation(annotationName)) {
            uClass.javaPsi.addAnnotation(annotationName)
        }

        if (testModel.testedClassesFqn.isNotEmpty()) {
            contextManager.setControllerClasses(uClass.javaPsi, testModel.testedClassesFqn)
        }

        if (!testModel.useDefaultFilters) {
            contextManager.setUseDefaultFilters(uClass.javaPsi, annotationName, false)
        }
    }
}
