/*
 * Applies a chosen auto-configuration to the generated test: this project-level service asks
 * TestConfigurationManager to add an import of the selected class into the test class.
 */
package com.telsaria.ampsbb.test.component.autoconfiguration

import com.telsaria.ampsbb.test.TestConfigurationConfigurer
import com.telsaria.ampsbb.test.model.TestGenerationModel
import com.telsaria.ampsbb.test.service.TestConfigurationManager
import com.intellij.openapi.components.Service
import com.intellij.openapi.project.Project
import org.jetbrains.uast.UClass

@Service(Service.Level.PROJECT)
class AutoConfigurationConfigurer(val project: Project) : TestConfigurationConfigurer<AutoConfigurationModel> {
    override fun configure(
        uClass: UClass,
        testModel: AutoConfigurationModel,
        testGenerationModel: TestGenerationModel
    ) {
        // Does nothing when the model has no class info or no PSI class, as with the provider's
        // default model.
        testModel.classInfo?.psiClass?.let {
            TestConfigurationManager.getInstance(project).addImport(uClass.javaPsi, it)
        }
    }
}
