/*
 * Applies a chosen test configuration to a generated test class by adding an import of it. A new
 * class is first created through the project's TestConfigurationManager, while an existing class
 * is used as it is. When neither case yields a class, configure returns without changing anything.
 */
package com.telsaria.ampsbb.test.component.configuration

import com.telsaria.ampsbb.test.model.TestConfigurationModel
import com.telsaria.ampsbb.test.model.TestGenerationModel
import com.telsaria.ampsbb.test.service.TestConfigurationManager
import com.telsaria.ampsbb.ui.create.clazz.ExistingClassInfo
import com.telsaria.ampsbb.ui.create.clazz.NewClassInfo
import com.intellij.openapi.components.Service
import com.intellij.openapi.project.Project
import org.jetbrains.uast.UClass

@Service(Service.Level.PROJECT)
class TestConfigurationConfigurer(val project: Project) : com.telsaria.ampsbb.test.TestConfigurationConfigurer<TestConfigurationModel> {

    override fun configure(uClass: UClass, testModel: TestConfigurationModel, testGenerationModel: TestGenerationModel) {
        val configurationPsiClass = when (testModel.classInfo) {
            is NewClassInfo -> TestConfigurationManager.getInstance(project).createTestConfiguration(testModel)?.javaPsi
            is ExistingClassInfo -> testModel.classInfo.psiClass
            else -> null
        }
        // Creation may return null, and then no import is added.
        val psiClass = configurationPsiClass ?: return
        TestConfigurationManager.getInstance(project).addImport(uClass.javaPsi, psiClass)
    }
}
