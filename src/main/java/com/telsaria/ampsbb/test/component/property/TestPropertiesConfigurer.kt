/*
 * Writes test property key/value pairs either into a Spring TestPropertySource-style annotation on
 * the test class or into a properties file under the module's test resources. configure picks the
 * path from the model's source. The annotation path prefers the annotation named by the test
 * context's provider, and otherwise finds or adds TestPropertySource. The file path first adds the
 * file to the annotation's locations, then resolves or creates the file and sets each property on
 * it.
 */
package com.telsaria.ampsbb.test.component.property

import com.telsaria.ampintellij.properties.PropertySourceFactory
import com.telsaria.ampjpb.util.module
import com.telsaria.ampjpb.util.toPsiDir
import com.telsaria.ampsbb.service.annotation.addAnnotation
import com.telsaria.ampsbb.service.annotation.appendArrayValue
import com.telsaria.ampsbb.service.annotation.getAnnotationElement
import com.telsaria.ampsbb.test.TestConfigurationConfigurer
import com.telsaria.ampsbb.test.context.TestContextProvider
import com.telsaria.ampsbb.test.model.TestContextModel
import com.telsaria.ampsbb.test.model.TestGenerationModel
import com.telsaria.ampsbb.test.properties.impl.TestAnnotatedPropertiesFileSource
import com.intellij.openapi.components.Service
import com.intellij.openapi.project.Project
import com.intellij.openapi.project.ProjectUtil
import com.intellij.openapi.roots.ModuleRootManager
import com.intellij.psi.PsiAnnotation
import com.intellij.psi.PsiFile
import org.jetbrains.jps.model.java.JavaResourceRootType
import org.jetbrains.uast.UClass

@Service(Service.Level.PROJECT)
class TestPropertiesConfigurer(val project: Project) :
    TestConfigurationConfigurer<TestPropertiesModel> {

    override fun configure(
        uClass: UClass,
        testModel: TestPropertiesModel,
        testGenerationModel: TestGenerationModel,
    ) {
        when (testModel.source) {
            TestPropertiesModel.TestSource.FILE -> writeTestPropertiesToFile(uClass, testModel)
            TestPropertiesModel.TestSource.ANNOTATION -> writeTestPropertiesToAnnotation(
                uClass,
                testModel,
                testGenerationModel.testContext
            )
        }
    }

    private fun writeTestPropertiesToAnnotation(
        uClass: UClass,
        testModel: TestPropertiesModel,
        testContext: TestContextModel?
    ) {
        // A null at any step here, such as no context, no provider or no provider annotation name,
        // falls back to TestPropertySource.
        val contextAnnotation = testContext?.let {
            TestContextProvider.provider(project, it::class.java)?.contextAnnotationFqn?.let { annFqn ->
                getAnnotationElement(uClass.javaPsi, annFqn)
            }
        }
        // If no annotation can be found or added, nothing is written.
        val propertiesAnnotation = (contextAnnotation ?: getOrCreatePropertiesSourceAnnotation(uClass) ?: return)
        writePropertiesToAnnotation(propertiesAnnotation, testModel.properties)
    }

    private fun writePropertiesToAnnotation(psiAnnotation: PsiAnnotation, properties: List<PropertyModel>) {
        // Properties are added in list order through one wrapper over the annotation, and an empty
        // list makes no createProperty calls.
        val propertySources = TestAnnotatedPropertiesFileSource(psiAnnotation)
        properties.forEach {
            propertySources.createProperty(it.key, it.value)
        }
    }

    /**
     * An existing TestPropertySource is reused, so generating again does not add a second one, and
     * callers treat null as nothing to write.
     */
    private fun getOrCreatePropertiesSourceAnnotation(
        uClass: UClass
    ) = getAnnotationElement(uClass.javaPsi, "org.springframework.test.context.TestPropertySource") ?:
        uClass.javaPsi.addAnnotation("org.springframework.test.context.TestPropertySource")

    private fun writeTestPropertiesToFile(
        uClass: UClass,
        testModel: TestPropertiesModel
    ) {
        val module = uClass.javaPsi.module ?:  return
        val testPropertiesAnnotation = getOrCreatePropertiesSourceAnnotation(uClass) ?: return
        // Runs before the file is resolved, so the location is added even if later steps return
        // early; for example, path test.properties gives "classpath:test.properties".
        testPropertiesAnnotation.appendArrayValue("locations", "\"classpath:${testModel.propertiesFilePath}\"")

        val rootManager = ModuleRootManager.getInstance(module)
        var testResources = rootManager.getSourceRoots(JavaResourceRootType.TEST_RESOURCE).firstOrNull()

        // When the model's element is already a PsiFile, the values go into the annotation and no
        // resource directory is touched.
        if (testModel.psiElement is PsiFile) {
            writePropertiesToAnnotation(testPropertiesAnnotation, testModel.properties)
            return
        }

        // No test resource root configured: fall back to src/test/resources under the module directory
        if (testResources == null) {
            val file = ProjectUtil.guessModuleDir(module) ?: return
            val directory = file.toPsiDir(project) ?: return
            var src = directory
            // A module directory named src is used as the src directory itself; otherwise, for
            // module /m, the missing parts of /m/src/test/resources are created.
            if (directory.name != "src") {
                src = directory.findSubdirectory("src") ?: directory.createSubdirectory("src")
            }
            val test = src.findSubdirectory("test") ?: src.createSubdirectory("test")
            val resources = test.findSubdirectory("resources") ?: test.createSubdirectory("resources")
            testResources = resources.virtualFile
        }
        val sourcePsiDirectory = testResources?.toPsiDir(project)
        // An existing file at that path is reused, and otherwise one is created.
        val testPropertiesFile =
            sourcePsiDirectory?.findFile(testModel.propertiesFilePath)
                ?: sourcePsiDirectory?.createFile(testModel.propertiesFilePath) ?: return

        val propertiesFileSource = PropertySourceFactory.getInstance(
            project,
            testPropertiesFile
        ) ?: return

        val propertySources = propertiesFileSource.getPropertySources(testPropertiesFile) ?: return
        // Only the first property source gets the values.
        val source = propertySources.firstOrNull() ?: return
        testModel.properties.forEach { source.setProperty(it.key, it.value) }
    }

}
