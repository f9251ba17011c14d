/*
 * Finds the exceptions a method declares that have no matching handler for its containing class
 * and are not annotated with ResponseStatus. It then asks the user whether to generate handlers
 * and, on yes, injects one handler per such exception into the method's file within a single write
 * command.
 */
package com.telsaria.ampsbb.intention.exception

import com.telsaria.ampsbb.msg.SpringBundle
import com.telsaria.ampsbb.service.ExceptionHandlerManager
import com.telsaria.ampsbb.service.RequestCreator
import com.telsaria.ampsbb.util.throwsClasses
import com.intellij.openapi.command.WriteCommandAction
import com.intellij.openapi.project.Project
import com.intellij.openapi.ui.MessageDialogBuilder
import com.intellij.psi.PsiMethod

class ExceptionHandlerGenerator(
    val project: Project) {

    private val exceptionHandlingManager: ExceptionHandlerManager by lazy {
        ExceptionHandlerManager.getInstance(project)
    }

    fun generateExceptionHandlersIfRequired(psiMethod: PsiMethod) {
        val throwsClasses = psiMethod.throwsClasses()
        // A method with no containing class throws here before anything is checked.
        val containingClass = psiMethod.containingClass!!
        val exceptionHandlers = exceptionHandlingManager.controllerExceptionHandlers(containingClass)
        // For example, if the method throws A and B and some handler accepts A, only B remains.
        val unhandledExceptions = throwsClasses
            .filter { !it.hasAnnotation("org.springframework.web.bind.annotation.ResponseStatus") }
            .filter { exceptionClass ->
                exceptionHandlers.none { it.accepts(exceptionClass) }
            }

        if (unhandledExceptions.isNotEmpty()) {
            val unhandledExceptionList = unhandledExceptions.joinToString(", ") { it.name!! }
            val message = String.format(SpringBundle.message("spring.exception.handler.generate"), unhandledExceptionList)
            val result = MessageDialogBuilder.yesNo("Unhandled Exception", message).ask(project)
            if (result) {
                // PSI edits need a write command, and wrapping the whole loop makes all injections
                // one undoable step.
                WriteCommandAction.runWriteCommandAction(project) {
                    unhandledExceptions.forEach { exceptionClass ->
                        val requestCreator = RequestCreator.getInstance(psiMethod)
                        requestCreator?.injectExceptionHandler(psiMethod.containingFile, exceptionClass)
                    }
                }
            }
        }
    }
}
