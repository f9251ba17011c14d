/*
 * Finds and edits the property files that a Spring test class loads through its TestPropertySource
 * annotation. collectPropertySources reads the annotation's "locations" strings and resolves each
 * one against the module's roots. It wraps each file it finds as a PropertySource and then adds
 * the sources from the class's own file. addTestPropertiesFile works the other way: it writes a
 * location for a given file into the annotation, creating the annotation if it is absent.
 * createTestPropertiesFile only creates the file that the model names.
 */
package com.telsaria.ampsbb.test.service

import com.telsaria.ampintellij.module.HModule
import com.telsaria.ampintellij.properties.PropertiesManager
import com.telsaria.ampintellij.properties.PropertySource
import com.telsaria.ampjpb.reference.TemplateHelper
import com.telsaria.ampjpb.util.getClassPathRelativePath
import com.telsaria.ampjpb.util.module
import com.telsaria.ampsbb.service.annotation.addAnnotation
import com.telsaria.ampsbb.service.annotation.appendArrayValue
import com.telsaria.ampsbb.service.annotation.getAnnotationAttribute
import com.telsaria.ampsbb.service.annotation.getAnnotationElement
import com.telsaria.ampsbb.test.model.TestPropertiesModel
import com.intellij.openapi.components.Service
import com.intellij.openapi.components.service
import com.intellij.openapi.project.Project
import com.intellij.openapi.util.io.toNioPathOrNull
import com.intellij.openapi.vfs.VirtualFileUtil
import com.intellij.psi.PsiAnnotation
import com.intellij.psi.PsiClass
import com.intellij.psi.PsiFile
import com.intellij.psi.PsiManager
import org.jetbrains.uast.UCallExpression
import org.jetbrains.uast.UExpression
import org.jetbrains.uast.UastUtils
import org.jetbrains.uast.toUElement
import java.io.IOException
import java.nio.file.Path

@Service(Service.Level.PROJECT)
class TestPropertiesManager(
    private val project: Project
) {

    companion object {
        fun getInstance(project: Project): TestPropertiesManager = project.service()
    }

    /**
     * Sources without a file come first, because sortedBy places null keys before all others.
     */
    fun collectTestPropertySources(module: com.intellij.openapi.module.Module): List<PropertySource> {
        return PropertiesManager.getInstance(project)
            .loadPropertySources(module, true)
            .sortedBy { it.file?.name }
    }

    fun collectPropertySources(psiClass: PsiClass): List<PropertySource> {
        val projectPropertySources = emptyList<PropertySource>()
        val testPropertySources = collectTestPropertySources(psiClass)
        val annotationProperties = PropertySource.create(psiClass.containingFile)
        // The order is the sources from the annotation's locations first, then the sources from
        // the class's own file.
        return projectPropertySources + testPropertySources + annotationProperties
    }

    /**
     * Only annotations whose qualified name matches exactly are read, and locations that resolve
     * to no file are dropped.
     */
    private fun collectTestPropertySources(psiClass: PsiClass): List<PropertySource> =
        psiClass.annotations
            .filter { it.qualifiedName == "org.springframework.test.context.TestPropertySource" }
            .flatMap { propertySourceLocations(it) }
            .mapNotNull { psiFile(psiClass, it) }
            .flatMap { PropertySource.create(it) }

    @Suppress("UnstableApiUsage")
    private fun psiFile(psiClass: PsiClass, location: String): PsiFile? {
        val module = psiClass.module() ?: return null
        // For example, "classpath:/config/a.properties" becomes the path "/config/a.properties",
        // while "a.properties" on a class in com/x becomes "com/x/a.properties".
        val relativePath = if (location.startsWith("classpath:")) {
            Path.of(location.substringAfter("classpath:"))
        } else {
            // locations without a prefix are relative to the class's own package directory
            val pathToController =
                Path.of(psiClass.containingFile.containingDirectory.getClassPathRelativePath() ?: "")
            pathToController.resolve(Path.of(location))
        }
        val hModule = HModule.of(module)
        // Roots are searched in this order, and the first root that holds the path wins, so a test
        // resource shadows a main resource with the same path.
        val file =
            (hModule.testResourceRoots + hModule.testSourceRoots + hModule.resourceRoots + hModule.sourceRoots)
                .firstNotNullOfOrNull { root ->
                    try {
                        // joinToString walks the path's name elements, so a leading slash is
                        // dropped and "/config/a.properties" is looked up as "config/a.properties"
                        // under each root.
                        VirtualFileUtil.findFile(root.virtualFile, relativePath.joinToString("/"))
                    } catch (ignored: IOException) {
                        null
                    }
                } ?: return null

        return PsiManager.getInstance(project).findFile(file)
    }

    fun createTestPropertiesFile(model: TestPropertiesModel): PsiFile {
        return model.targetDirectory.createFile("${model.fileName}.${model.fileType.extension}")
    }

    /**
     * Returns with no change if the annotation can be neither found nor added, or if either
     * classpath-relative path is unknown.
     */
    fun addTestPropertiesFile(psiClass: PsiClass, resultFile: PsiFile) {
        val importAnnotation = psiClass.getAnnotationElement("org.springframework.test.context.TestPropertySource")
            ?: psiClass.addAnnotation("org.springframework.test.context.TestPropertySource") ?: return
        val alreadyImportedFiles = propertySourceLocations(importAnnotation)

        val filePath = resultFile.getClassPathRelativePath()?.toNioPathOrNull() ?: return
        val controllerDirectoryPath =
            psiClass.containingFile.containingDirectory.getClassPathRelativePath()?.toNioPathOrNull() ?: return

        val relativePath = controllerDirectoryPath.relativize(filePath)
        // For example, with the class in com/x, the file com/x/t.properties gives "t.properties",
        // while config/a.properties relativizes to "../../config/a.properties" and so is written
        // as "classpath:/config/a.properties".
        val fileClassPath = if (relativePath.toString().contains("..")) {
            "classpath:/" + resultFile.getClassPathRelativePath()
        } else {
            relativePath.joinToString("/")
        }

        // The check compares exact strings as propertySourceLocations reads them back.
        if (fileClassPath !in alreadyImportedFiles) {
            importAnnotation.appendArrayValue("locations", "\"$fileClassPath\"")
            TemplateHelper.getInstance(psiClass)?.shortenReferences(importAnnotation)
        }
    }

    /**
     * An array initializer arrives as a call expression, and each of its arguments is evaluated; a
     * single value gives a one-element list, and values that do not evaluate to a constant string
     * are dropped.
     */
    private fun propertySourceLocations(importAnnotation: PsiAnnotation): List<String> {
        return when (val value = importAnnotation.getAnnotationAttribute("locations")?.toUElement()) {
            is UCallExpression -> value.valueArguments.mapNotNull { UastUtils.evaluateString(it) }
            is UExpression -> listOfNotNull(UastUtils.evaluateString(value))
            else -> emptyList()
        }
    }
}
