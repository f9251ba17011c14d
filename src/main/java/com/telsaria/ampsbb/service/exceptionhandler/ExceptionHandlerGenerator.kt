/*
 * Adds an exception-handler method to an existing class, or to a new class that is created with
 * the Spring ControllerAdvice annotation. generateExceptionHandler first resolves or creates the
 * class. Then, in one write command, it builds the method from text and inserts it at an offset
 * taken from the class's open editor. It also annotates the method with ExceptionHandler naming
 * the exception class. The inserted element is navigated to and returned, and a missing class or
 * an element that was never inserted raises IncorrectOperationException. Subclasses change only
 * the method text through getMethodText.
 */
package com.telsaria.ampsbb.service.exceptionhandler

import com.telsaria.ampintellij.multilanguage.HLanguageService
import com.telsaria.ampjpb.backend.ed.annotation.AnnotationAppender
import com.telsaria.ampjpb.backend.ed.annotation.AnnotationInfo
import com.telsaria.ampjpb.reference.TemplateHelper
import com.telsaria.ampjpb.ui.entity.EntityAttributeEditDialog.InsertPosition
import com.telsaria.ampjpb.util.EntityUtil
import com.telsaria.ampjpb.util.getPackage
import com.telsaria.ampsbb.bean.navigation.navigate
import com.telsaria.ampsbb.ui.create.clazz.ClassInfo
import com.telsaria.ampsbb.ui.create.clazz.ExistingClassInfo
import com.telsaria.ampsbb.ui.create.clazz.NewClassInfo
import com.telsaria.ampjpb.action.creation.ClassCreator
import com.telsaria.ampjpb.model.SourceLanguage
import com.intellij.openapi.command.WriteCommandAction
import com.intellij.openapi.fileEditor.FileEditorManager
import com.intellij.openapi.fileEditor.TextEditor
import com.intellij.openapi.project.Project
import com.intellij.psi.PsiClass
import com.intellij.psi.PsiDirectory
import com.intellij.psi.PsiElement
import com.intellij.util.IncorrectOperationException
import org.jetbrains.uast.UDeclaration
import org.jetbrains.uast.toUElement

@Suppress("KDocMissingDocumentation")
open class ExceptionHandlerGenerator : HLanguageService {

    companion object : HLanguageService.Provider<ExceptionHandlerGenerator>(ExceptionHandlerGenerator::class.java)

    fun generateExceptionHandler(
        project: Project,
        classInfo: ClassInfo,
        methodName: String,
        exceptionFqn: String,
        httpStatusName: String,
        position: InsertPosition
    ): PsiElement {
        /**
         * An existing class is used as is and a new one is created through an anonymous
         * ClassCreator. Any other ClassInfo subtype yields null, which is rejected just below.
         */
        val psiClass: PsiClass? = when (classInfo) {
            is ExistingClassInfo -> {
                classInfo.psiClass
            }
            is NewClassInfo -> {
                object : ClassCreator() {
                    override fun getWriteGroupId() = "AddExceptionHandlerDialog.groupWriteId"

                    override fun createClassInWriteAction(
                        className: String,
                        packageName: String,
                        rootDirectory: PsiDirectory,
                        language: SourceLanguage,
                        parentFqn: String?
                    ): PsiClass {
                        val newClass = super.createClassInWriteAction(
                            className,
                            packageName,
                            rootDirectory,
                            language,
                            parentFqn
                        )

                        // ControllerAdvice is appended inside the creation write action, right
                        // after the class exists. If the class has no UAST declaration or no
                        // appender is available, the class is returned without it.
                        newClass.toUElement(UDeclaration::class.java)?.let {
                            AnnotationAppender.getInstance(newClass)
                                ?.append(
                                    it,
                                    arrayOf(AnnotationInfo("org.springframework.web.bind.annotation.ControllerAdvice"))
                                )
                        }

                        return newClass
                    }
                }.create(
                    classInfo.className,
                    classInfo.psiDirectory.getPackage()!!,
                    classInfo.psiDirectory,
                    classInfo.sourceLanguage,
                    classInfo.parentFqn
                )
            }
            else -> null
        }

        val classWithHandler = psiClass ?: run {
            throw IncorrectOperationException("Class ${classInfo.className} wasn't generated or found")
        }

        /**
         * Assigned inside the write-command lambda, because the result must be carried out of it.
         * It stays null when the helper, the parsed method or the inserted element is missing.
         */
        var result: PsiElement? = null
        WriteCommandAction.runWriteCommandAction(project) {
            val helper = TemplateHelper.getInstance(classWithHandler)

            if (helper == null) return@runWriteCommandAction

            val methodText = getMethodText(methodName, exceptionFqn, httpStatusName)
            val method = helper.createMethodFromText(methodText, classWithHandler) ?: return@runWriteCommandAction

            // The offset is -1 when no text editor shows the class, and it is passed unchanged to
            // addElementToClass.
            val caretOffset = getCaretOffset(project, classWithHandler, position)
            // ExceptionHandler is appended to the element returned by addElementToClass. Its class
            // value is the exception name followed by the suffix from
            // getClassInvocationFunction(false).
            helper.addElementToClass(classWithHandler, method, caretOffset)?.apply {
                toUElement(UDeclaration::class.java)?.let { declaration ->
                    AnnotationAppender.getInstance(this)?.append(
                        declaration,
                        arrayOf(AnnotationInfo(
                            "org.springframework.web.bind.annotation.ExceptionHandler",
                            AnnotationInfo.ClassValueAttribute(exceptionFqn + helper.getClassInvocationFunction(false))
                        ))
                    )
                }
                result = this
            }
        }

        /**
         * Navigation runs after the write command has finished, and only when an element was
         * inserted.
         */
        result?.navigate(true)

        return result
            ?: throw IncorrectOperationException("Failed to create exception handler")
    }

    /**
     * Only the first editor opened for the class's file is checked. If that editor is not a
     * TextEditor, the result is -1 even when another text editor is open.
     */
    private fun getCaretOffset(
        project: Project,
        psiClass: PsiClass,
        position: InsertPosition
    ): Int {
        val textEditor =
            FileEditorManager.getInstance(project).getEditors(psiClass.containingFile.virtualFile).firstOrNull()
                    as? TextEditor
        val editor = textEditor?.editor
        return if (editor != null) {
            EntityUtil.getCaretOffset(psiClass, editor, position)
        } else {
            // no text editor is open for the class
            -1
        }
    }

    /**
     * Builds Java source that takes the exception as ex and returns a ResponseEntity of its
     * message. The status is the HttpStatus constant named by httpStatusName, so NOT_FOUND gives
     * HttpStatus.NOT_FOUND. Types are fully qualified, so the text needs no imports in the target
     * file.
     */
    protected open fun getMethodText(
        methodName: String,
        exceptionFqn: String,
        httpStatusName: String
    ): String {
        return """
            public org.springframework.http.ResponseEntity<java.lang.String> $methodName($exceptionFqn ex) {
                //TODO("Implement specific handler logic")
                return new org.springframework.http.ResponseEntity<>(ex.getMessage(), org.springframework.http.HttpStatus.$httpStatusName);
            }
            """.trimIndent()
    }
}
