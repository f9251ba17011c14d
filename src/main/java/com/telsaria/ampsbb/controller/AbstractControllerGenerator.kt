/*
 * Turns a controller dialog model into a source file in the project. The companion generate
 * dispatches on isRestType. REST models go to RestControllerGenerator; any other model is still
 * cast to RestControllerView.Model and converted before it goes to ControllerGenerator. The
 * instance generate resolves the target directory and builds an in-memory template whose text the
 * subclass writes per language. It then creates the file with the project's default template
 * properties and navigates to it, under a write lock.
 */
package com.telsaria.ampsbb.controller

import com.telsaria.ampjpb.model.SourceLanguage
import com.telsaria.ampjpb.util.DirectoryUtil
import com.telsaria.ampsbb.controller.mvc.ControllerGenerator
import com.telsaria.ampsbb.controller.rest.RestControllerGenerator
import com.telsaria.ampsbb.controller.rest.RestControllerView
import com.intellij.ide.fileTemplates.FileTemplate
import com.intellij.ide.fileTemplates.FileTemplateManager
import com.intellij.ide.fileTemplates.FileTemplateUtil
import com.intellij.ide.fileTemplates.impl.CustomFileTemplate
import com.intellij.openapi.project.Project
import com.intellij.psi.PsiElement
import com.intellij.util.PsiNavigateUtil
import com.intellij.util.concurrency.annotations.RequiresWriteLock
import java.util.Properties

abstract class AbstractControllerGenerator<T : AbstractControllerView.Model> {
    companion object {
        fun generate(project: Project, model: AbstractControllerView.Model): PsiElement? =
            if (model.isRestType) {
                RestControllerGenerator().generate(project, model as RestControllerView.Model)
            } else {
                ControllerGenerator().generate(project, (model as RestControllerView.Model).convertToControllerModel())
            }
    }

    @RequiresWriteLock
    fun generate(project: Project, model: T): PsiElement? = with(model) {
        // An empty packageName places the file directly in the selected root; otherwise the
        // package directory is found or created beneath it.
        val controllerDir = selectedRootsDir?.let {
            val packageName = packageName
            if (packageName.isEmpty()) it else DirectoryUtil.findOrCreatePackageDirectory(it, packageName)
        } ?: error("Roots dir is not specified")
        // className becomes the new file's name, and the template text already contains the
        // generated code.
        val element = FileTemplateUtil.createFromTemplate(createFileTemplate(model), className
            , createTemplateProperties(project), controllerDir)
        PsiNavigateUtil.navigate(element)
        element
    }

    /**
     * The template has an empty name and takes its extension from the language; only Java and
     * Kotlin produce text, and any other language throws UnsupportedOperationException.
     */
    fun createFileTemplate(model: T): FileTemplate = CustomFileTemplate("", model.generationLanguage.ext).apply {
        text = when (model.generationLanguage) {
            SourceLanguage.JAVA -> createJavaFileText(model)
            SourceLanguage.KOTLIN -> createKotlinFileText(model)
            else -> throw UnsupportedOperationException("Creating a controller on ${model.generationLanguage.name} is not yet supported")
        }
    }

    abstract fun createJavaFileText(model: T): String
    abstract fun createKotlinFileText(model: T): String

    /**
     * Only the project's default template properties are supplied; model values reach the file
     * through the template text rather than as properties.
     */
    fun createTemplateProperties(project: Project): Properties =
        FileTemplateManager.getInstance(project).defaultProperties
}
