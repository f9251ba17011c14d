/*
 * Offers an editor intention that turns a Spring Data derived-query repository method into one
 * with an explicit JPQL Query annotation. isAvailable and findRepositoryMethod both resolve the
 * method around the caret, or around the fixed psiElement. invoke asks RepositoryMethodConverter
 * for the JPQL text. It then adds the annotations inside one write command: Query, and for delete
 * methods also Modifying, optionally Transactional and an int return type, plus Param when named
 * parameters are used. A rename runs after that command, and failures end in an error dialog or a
 * warning notification.
 */
package com.telsaria.ampjpb.intention

import com.telsaria.ampintellij.notifydialog.HNotificationManager
import com.telsaria.ampjpb.JpaIcons
import com.telsaria.ampjpb.backend.ed.annotation.AnnotationAppender
import com.telsaria.ampjpb.backend.ed.annotation.AnnotationInfo
import com.telsaria.ampjpb.backend.ed.indexing.RepositorySearch
import com.telsaria.ampjpb.model.RepositoryMethod
import com.telsaria.ampjpb.model.RepositoryMethodPsi
import com.telsaria.ampjpb.msg.EntityResourceBundle
import com.telsaria.ampjpb.msg.LiquibaseResourceBundle
import com.telsaria.ampjpb.reference.TemplateHelper
import com.telsaria.ampjpb.util.EntityUtil
import com.intellij.codeInsight.AnnotationUtil
import com.intellij.codeInsight.FileModificationService
import com.intellij.codeInsight.daemon.impl.quickfix.RenameElementFix
import com.intellij.codeInsight.intention.IntentionAction
import com.intellij.notification.NotificationType
import com.intellij.openapi.application.ApplicationManager
import com.intellij.openapi.command.WriteCommandAction
import com.intellij.openapi.diagnostic.Logger
import com.intellij.openapi.editor.Editor
import com.intellij.openapi.project.Project
import com.intellij.openapi.ui.Messages
import com.intellij.openapi.util.Iconable
import com.intellij.psi.PsiClassType
import com.intellij.psi.PsiElement
import com.intellij.psi.PsiFile
import com.intellij.psi.PsiMethod
import com.intellij.psi.PsiParameter
import com.intellij.psi.util.InheritanceUtil
import org.jetbrains.uast.UDeclaration
import org.jetbrains.uast.UMethod
import org.jetbrains.uast.getUastParentOfType
import org.jetbrains.uast.toUElement
import javax.swing.Icon

/**
 * A non-null psiElement replaces the caret lookup in both isAvailable and findRepositoryMethod.
 */
open class ExtractJpqlQueryIntention(val psiElement: PsiElement? = null) : JpaBaseIntentionAction(),
    Iconable, Comparable<Any>, RepoIntention {

    companion object {
        /**
         * Shared instance with no fixed element, so it always works from the caret position.
         */
        val INSTANCE = ExtractJpqlQueryIntention()
        /**
         * JpqlSplitManager subtracts this from the right margin, so with a 120 margin the split
         * threshold is 108 characters.
         */
        const val QUERY_VALUE_START_IDX = 12
        /**
         * Fallback used by JpqlSplitManager when the Java code style reports a negative right
         * margin.
         */
        const val DEFAULT_JAVA_RIGHT_MARGIN = 120
    }

    override fun getFamilyName(): String {
        return EntityResourceBundle.message("extract.jpql.query")
    }

    override fun getText(): String {
        return familyName
    }

    /**
     * Requires an editor and a file; with either missing the intention is never offered.
     */
    override fun isAvailable(project: Project, editor: Editor?, file: PsiFile?): Boolean {
        if (!super.isAvailable(project, editor, file)) return false
        if (editor != null && file != null) {
            val offset = editor.caretModel.offset

            val element = psiElement
                ?: file.findElementAt(offset)
                ?: return false

            val repoMethod = element.getUastParentOfType<UMethod>() as? UMethod ?: return false
            val repoMethodJavaPsi = repoMethod.javaPsi as? PsiMethod ?: return false

            val repoClass = repoMethodJavaPsi.containingClass

            // All must hold: the method is in a repository, carries neither a Query nor a
            // Procedure annotation, and the repository's domain class is an entity; a null domain
            // class yields false.
            return repoClass != null &&
                    RepositorySearch.isRepository(repoClass) &&
                    AnnotationUtil.findAnnotation(
                        repoMethodJavaPsi,
                        "org.springframework.data.jpa.repository.Query",
                        "org.springframework.data.jpa.repository.query.Procedure"
                    ) == null &&
                    RepositorySearch.getInstance(project).getDomainClass(repoClass)
                        ?.let { EntityUtil.isEntity(it) } == true
        }
        return false
    }

    /**
     * Overridable hook; returning null makes invoke stop without any change or message.
     */
    protected open fun getQuerySettings(psiMethod: PsiMethod): JpqlQuerySettings? {
        return JpqlQuerySettings.fromMethod(psiMethod)
    }

    override fun doInvoke(project: Project, editor: Editor?, file: PsiFile?) {
        if (editor != null && file != null) {

            // Stops when the file cannot be made writable, for example when it is read-only.
            if (!FileModificationService.getInstance().prepareFileForWrite(file)) return

            val repoMethod: RepositoryMethodPsi = findRepositoryMethod(editor, file) ?: return
            invoke(repoMethod)
        }
    }

    /**
     * Runs outside a write action because startInWriteAction is false, so it opens its own write
     * command and can show dialogs.
     */
    override fun invoke(repoMethod: RepositoryMethodPsi) {
        val project = repoMethod.project
        val psiMethod = repoMethod.psiMethod
        val querySettings = getQuerySettings(psiMethod) ?: return
        try {

            val methodConverter = RepositoryMethodConverter.getInstance(project)
            val jpqlValue = methodConverter.extractJPQL(
                repoMethod,
                querySettings.useNamedParameters
            )

            // Both annotation steps share one named command, so they can be undone together.
            WriteCommandAction.writeCommandAction(project).withName(familyName).run<Throwable> {
                transform(jpqlValue, repoMethod)
                if (querySettings.useNamedParameters) {
                    addParamAnnotations(repoMethod)
                }
            }

            // With the default settings from fromMethod the name is unchanged, so no rename
            // happens.
            val newMethodName = querySettings.methodName
            if (psiMethod.name != newMethodName) {
                RenameElementFix(psiMethod, newMethodName).applyFix()
            }
        } catch (e: ExtractJpqlQueryException) {
            val application = ApplicationManager.getApplication()
            val showErrorAction = {
                Messages.showErrorDialog(
                    project,
                    e.message,
                    "${EntityResourceBundle.message("extract.jpql.query")} Error"
                )
            }
            // While write access is held, the modal dialog is deferred with invokeLater instead of
            // being shown at once.
            if (application.isWriteAccessAllowed) {
                application.invokeLater(showErrorAction)
            } else {
                showErrorAction.invoke()
            }
        } catch (t: Throwable) {
            // Any other failure is logged at info level, and the user gets a warning naming the
            // method.
            Logger.getInstance(ExtractJpqlQueryIntention::class.java).info(t)
            HNotificationManager.getInstance(project).showNotification(
                LiquibaseResourceBundle.message("could.not.parse.repository.method.name", psiMethod.name),
                NotificationType.WARNING
            )
        }
    }

    private fun addParamAnnotations(repoMethod: RepositoryMethodPsi) {
        val psiMethod = repoMethod.psiMethod
        val annotation = "org.springframework.data.repository.query.Param"
        // Each parameter that lacks Param and is not special gets Param whose value is its own
        // name.
        psiMethod.parameterList.parameters.forEach { param ->
            if (!param.hasAnnotation(annotation) && !isSpecialParameter(repoMethod, param)) {
                val annotationInfo = AnnotationInfo(
                    annotation,
                    AnnotationInfo.StringValueAttribute(param.name)
                )
                appendAnnotation(param, annotationInfo)
            }
        }
    }

    /**
     * Pageable and Sort subtypes, and Class when the method uses a dynamic projection, are handled
     * by Spring Data itself, so they get no Param.
     */
    private fun isSpecialParameter(repoMethod: RepositoryMethodPsi, psiParameter: PsiParameter): Boolean {
        // Primitive, array or unresolvable types count as ordinary parameters.
        val parameterType = psiParameter.type as? PsiClassType ?: return false
        val typeClass = parameterType.resolve() ?: return false
        return when {
            InheritanceUtil.isInheritor(typeClass, "org.springframework.data.domain.Pageable") -> true
            InheritanceUtil.isInheritor(typeClass, "org.springframework.data.domain.Sort") -> true
            repoMethod.isDynamicProjection && InheritanceUtil.isInheritor(typeClass, "java.lang.Class") -> true
            else -> false
        }
    }

    private fun transform(jpqlValue: String, repoMethod: RepositoryMethodPsi) {
        val psiMethod = repoMethod.psiMethod
        val methodType = repoMethod.type

        val project = psiMethod.project
        // The JPQL may come back with line breaks inserted before where and order by.
        val processedJpqlValue = JpqlSplitManager.getInstance(project).splitJpqlValue(jpqlValue)
        val valueAttr = MultilineStringValueAttribute(
            processedJpqlValue,
            psiMethod
        )
        val annotationInfo = AnnotationInfo(
            "org.springframework.data.jpa.repository.Query",
            valueAttr
        )
        appendAnnotation(psiMethod, annotationInfo)
        // Delete methods also get Modifying, get Transactional only when the converter asks for
        // it, and have their return type adjusted.
        if (methodType == RepositoryMethod.MethodType.Delete) {
            val converter = RepositoryMethodConverter.getInstance(psiMethod.project)
            val repoClass = psiMethod.containingClass
            if (repoClass != null && converter.isNeedInsertTransactionalReadOnlyFalse(false, repoClass)) {
                appendAnnotation(
                    psiMethod,
                    AnnotationInfo(
                        "org.springframework.transaction.annotation.Transactional"
                    )
                )
            }
            appendAnnotation(
                psiMethod,
                AnnotationInfo(
                    "org.springframework.data.jpa.repository.Modifying"
                )
            )
            changeModifyingMethodReturnType(psiMethod)
        }
    }

    /**
     * A return type such as List<User> or long becomes int, while int, Integer, void and Void are
     * left unchanged; a null return type stops here.
     */
    private fun changeModifyingMethodReturnType(repoPsiMethod: PsiMethod) {
        val returnType = repoPsiMethod.returnType ?: return
        val returnTypeCanonicalText = returnType.canonicalText
        val typesToChange = arrayOf("java.lang.Integer", "java.lang.Void", "void", "int")
        if (typesToChange.contains(returnTypeCanonicalText)) return

        TemplateHelper.getInstance(repoPsiMethod)
            ?.changeMethodReturnType(repoPsiMethod, "int")
    }

    private fun appendAnnotation(psiElement: PsiElement, annotationInfo: AnnotationInfo) {
        // Throws if the element has no UAST declaration; when no appender exists for the element,
        // nothing is appended and no error is raised.
        val uDeclaration: UDeclaration = psiElement.toUElement(UDeclaration::class.java)!! as UDeclaration
        val annotationAppender = AnnotationAppender.getInstance(psiElement)
        annotationAppender?.append(uDeclaration, arrayOf(annotationInfo))
    }

    /**
     * Uses the same lookup as isAvailable but skips the repository and annotation checks.
     */
    private fun findRepositoryMethod(editor: Editor, file: PsiFile): RepositoryMethodPsi? {
        val offset = editor.caretModel.offset
        val element = psiElement ?: file.findElementAt(offset) ?: return null

        val repoMethod = element.getUastParentOfType<UMethod>() as? UMethod ?: return null
        val repoMethodJavaPsi = repoMethod.javaPsi as? PsiMethod ?: return null
        return RepositoryMethodPsi.getInstance(repoMethodJavaPsi)
    }

    override fun getIcon(flags: Int): Icon = JpaIcons.SpringData.FindInstance

    /**
     * Keeping this false lets invoke show dialogs and run the rename outside the write command.
     */
    override fun startInWriteAction(): Boolean {
        return false
    }


    /**
     * This family always sorts first at -2 and the extract-and-configure family second at -1,
     * whatever the other action is; other families compare by name, and non-intentions compare as
     * 0.
     */
    override fun compareTo(other: Any): Int {
        return if (other is IntentionAction) {
            val familyName = familyName
            when {
                familyName == EntityResourceBundle.message("extract.jpql.query") -> -2
                familyName == EntityResourceBundle.message("extract.and.configure.jpql.query") -> -1
                else -> familyName.compareTo(other.familyName)
            }
        } else 0
    }
}
