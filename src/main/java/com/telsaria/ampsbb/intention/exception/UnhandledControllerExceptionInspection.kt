/*
 * Reports exceptions that a Spring controller method declares it throws but that nothing handles,
 * and offers quick fixes to generate a handler for them. checkMethod keeps only methods of
 * controller classes and asks unhandledExceptions for the declared exceptions that lack a
 * ResponseStatus annotation and that no controller exception handler accepts. For each of these,
 * createExceptionFixDescriptor finds the exception's reference in the source and attaches the
 * local and global fixes there. An exception whose reference cannot be found gets no problem.
 */
package com.telsaria.ampsbb.intention.exception

import com.telsaria.ampintellij.msg.MainResourceBundle
import com.telsaria.ampjpb.inspection.fix.AmplicodeLocalQuickFix
import com.telsaria.ampjpb.model.SourceLanguage
import com.telsaria.ampsbb.msg.SpringBundle
import com.telsaria.ampsbb.service.ExceptionHandlerManager
import com.telsaria.ampsbb.service.annotation.getAnnotationAttribute
import com.telsaria.ampsbb.service.annotation.getAnnotationElement
import com.telsaria.ampsbb.service.beansearch.BeanSearch
import com.telsaria.ampsbb.util.throwsClasses
import com.intellij.codeHighlighting.HighlightDisplayLevel
import com.intellij.codeInspection.AbstractBaseUastLocalInspectionTool
import com.intellij.codeInspection.InspectionManager
import com.intellij.codeInspection.ProblemDescriptor
import com.intellij.codeInspection.ProblemHighlightType
import com.intellij.openapi.components.service
import com.intellij.openapi.project.Project
import com.intellij.psi.PsiClass
import com.intellij.psi.PsiElement
import com.intellij.psi.PsiJavaCodeReferenceElement
import com.intellij.psi.PsiKeyword
import com.intellij.psi.PsiMethod
import com.intellij.psi.PsiReferenceList
import com.intellij.psi.util.PsiTreeUtil
import org.jetbrains.uast.UCallExpression
import org.jetbrains.uast.UClassLiteralExpression
import org.jetbrains.uast.UMethod
import org.jetbrains.uast.toUElement

class UnhandledControllerExceptionInspection : AbstractBaseUastLocalInspectionTool() {
    override fun getDefaultLevel(): HighlightDisplayLevel {
        // By default the results are not shown in the editor until the user raises the level.
        return HighlightDisplayLevel.DO_NOT_SHOW
    }

    override fun getGroupDisplayName(): String {
        return MainResourceBundle.message("plugin.name")
    }

    override fun checkMethod(uMethod: UMethod, manager: InspectionManager, isOnTheFly: Boolean): Array<ProblemDescriptor>? {
        val method = uMethod.javaPsi
        // Methods outside a class, and methods of classes that BeanSearch does not treat as
        // controllers, produce no problems at all.
        val beanClass = method.containingClass ?: return null
        if (!BeanSearch.isController(beanClass)) return null

        val project = method.project
        
        val unhandledExceptions = unhandledExceptions(method, project)
        val descriptors = ArrayList<ProblemDescriptor>()
        for (exceptionClass in unhandledExceptions) {
            val descriptor = createExceptionFixDescriptor(method, exceptionClass)
            if (descriptor != null) {
                descriptors.add(descriptor)
            }
        }
        // This is an empty array when every declared exception is handled, unlike the null
        // returned for non-controller methods.
        return descriptors.toTypedArray()
    }

    private fun createExceptionFixDescriptor(method: PsiMethod, exceptionClass: PsiClass): ProblemDescriptor? {
        val project = method.project
        
        // A problem must be anchored to a source element, so an exception whose reference cannot
        // be located is skipped silently.
        val element = findExceptionElement(method, exceptionClass) ?: return null
        val instance = InspectionManager.getInstance(project)
        
        // The message text is a format pattern filled with the simple class name. Both fixes are
        // offered: one adds a handler to this controller, the other adds a global one.
        return instance.createProblemDescriptor(
            element,
            SpringBundle.message("spring.exception.handler.fix.description").format(exceptionClass.name), true,
            arrayOf<AmplicodeLocalQuickFix>(GenerateExceptionHandlerLocallyFix(method, exceptionClass), GenerateExceptionHandlerGloballyFix(exceptionClass)),
            ProblemHighlightType.INFORMATION)
    }

    private fun findExceptionElement(method: PsiMethod, exceptionClass: PsiClass): PsiElement? {
        return when (SourceLanguage.from(method)) {
            SourceLanguage.JAVA -> {
                // A method can have several reference lists, so only the one whose keyword is
                // "throws" is searched. The match is the reference that resolves to the exception
                // class itself.
                PsiTreeUtil.findChildrenOfType(method, PsiReferenceList::class.java)
                        .firstOrNull { PsiTreeUtil.findChildOfType(it, PsiKeyword::class.java)?.text == "throws"}
                        ?.let { PsiTreeUtil.findChildrenOfType(it, PsiJavaCodeReferenceElement::class.java) }
                        ?.firstOrNull { it.resolve() == exceptionClass }
            }
            SourceLanguage.KOTLIN -> {
                // Kotlin declares thrown types through the Throws annotation, and a null name
                // reads its default attribute.
                method.getAnnotationElement("kotlin.jvm.Throws")?.getAnnotationAttribute(null)
                        .toUElement().let {
                            // Several classes in the annotation arrive as a call expression with
                            // class-literal arguments, while a single class may be one class
                            // literal. Both cases compare the literal's canonical type text with
                            // the exception's qualified name.
                            when (it) {
                                is UCallExpression ->
                                    it.valueArguments.filterIsInstance<UClassLiteralExpression>()
                                            .firstOrNull { it.type?.canonicalText == exceptionClass.qualifiedName }
                                            ?.sourcePsi
                                is UClassLiteralExpression ->
                                    (it.takeIf { it.type?.canonicalText == exceptionClass.qualifiedName })
                                            ?.sourcePsi
                                else -> null
                            }
                        }
            }
            else -> null
        }
    }

    private fun unhandledExceptions(psiMethod: PsiMethod, project: Project): List<PsiClass> {
        val throwsClasses = psiMethod.throwsClasses()
        val manager = project.service<ExceptionHandlerManager>()
        // The containing class is non-null here because checkMethod has already returned for
        // methods without one.
        val exceptionHandlers = manager.controllerExceptionHandlers(psiMethod.containingClass!!)
        // Exceptions carrying ResponseStatus are left out because Spring maps them to an HTTP
        // status itself. The others count as unhandled only when no handler accepts them.
        return throwsClasses.filter { !it.hasAnnotation("org.springframework.web.bind.annotation.ResponseStatus") }
            .filter { exceptionHandlers.none { h -> h.accepts(it) } }
    }
}
