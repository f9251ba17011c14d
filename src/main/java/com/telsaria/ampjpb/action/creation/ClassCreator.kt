/*
 * Creates a class from the language's template in a directory, optionally adds a superclass, and
 * then opens it in the editor without taking focus. create chooses between reusing a running write
 * command and opening its own undoable one, named by getWriteGroupId. createClassInWriteAction
 * does the actual work and expects write access.
 */
package com.telsaria.ampjpb.action.creation

import com.telsaria.ampjpb.model.SourceLanguage
import com.telsaria.ampjpb.reference.TemplateHelper
import com.intellij.openapi.application.ApplicationManager
import com.intellij.openapi.command.CommandProcessor
import com.intellij.openapi.command.WriteCommandAction
import com.intellij.psi.PsiClass
import com.intellij.psi.PsiDirectory

abstract class ClassCreator {

    open fun create(className: String, packageName: String, rootDirectory: PsiDirectory, language: SourceLanguage, parentFqn: String? = null): PsiClass {
        val result: PsiClass
        val application = ApplicationManager.getApplication()
        // The work runs inline only when write access and a current command are both present, so a
        // second write command is never nested inside a running one.
        if (application.isWriteAccessAllowed && CommandProcessor.getInstance().currentCommand != null) {
            // we're already inside write command
            result = createClassInWriteAction(className, packageName, rootDirectory,  language, parentFqn)
        } else {
            result = WriteCommandAction.writeCommandAction(rootDirectory.project)
                .withGlobalUndo()
                .withName(getWriteGroupId()).compute<PsiClass, RuntimeException> {
                    createClassInWriteAction(className, packageName, rootDirectory, language, parentFqn)
                }
        }

        // Navigation happens after the write command has finished in both branches.
        result.navigate(false)
        return result
    }

    abstract fun getWriteGroupId(): String

    protected open fun createClassInWriteAction(className: String, packageName: String, rootDirectory: PsiDirectory, language: SourceLanguage, parentFqn: String? = null): PsiClass {
        val project = rootDirectory.project
        val templateHelper = TemplateHelper.getInstance(project, language.language)
        // A missing helper for the language and a null result from createClass both lead to the
        // exception below.
        val result = templateHelper?.createClass(className, packageName, rootDirectory, project)
        if (result != null) {
            if (parentFqn != null) {
                templateHelper.addSuperclass(result, parentFqn)
            }
            return result
        } else {
            throw IllegalStateException("Failed to create class $className")
        }
    }
}
