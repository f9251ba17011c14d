/*
 * Generates a Hibernate event listener class from a file template and then fills in its body.
 * createFile sets the template properties and, inside one write command, creates the file and
 * passes it to initHibernateEventFile. That method adds each chosen listener interface, implements
 * their methods in an open editor, inserts entity casts, optionally adds a logger and finally
 * shortens references. The language-specific parts (building the cast statement, inserting it into
 * a method, adding the logger) are left abstract for subclasses. Order matters: the listener
 * methods must be generated before castEventToEntity scans them.
 */
package com.telsaria.ampjpb.action.creation.hibernateEvent

import com.telsaria.ampintellij.multilanguage.HLanguageService
import com.telsaria.ampjpb.model.Entity
import com.telsaria.ampjpb.model.SourceLanguage
import com.telsaria.ampjpb.reference.TemplateHelper
import com.telsaria.ampjpb.util.findExistingEditor
import com.telsaria.ampjpb.util.getType
import com.intellij.ide.fileTemplates.FileTemplate
import com.intellij.ide.fileTemplates.FileTemplateManager
import com.intellij.ide.fileTemplates.FileTemplateUtil
import com.intellij.openapi.command.WriteCommandAction
import com.intellij.openapi.project.Project
import com.intellij.openapi.util.Computable
import com.intellij.psi.CommonClassNames
import com.intellij.psi.PsiClass
import com.intellij.psi.PsiClassType
import com.intellij.psi.PsiDirectory
import com.intellij.psi.PsiElement
import com.intellij.psi.PsiFile
import com.intellij.util.PsiNavigateUtil
import org.jetbrains.uast.UMethod
import org.jetbrains.uast.toUElement

abstract class HibernateEventCreator(val project: Project) : HLanguageService {
    companion object : HLanguageService.Provider<HibernateEventCreator>(HibernateEventCreator::class.java) {
        const val SLF4J_LOGGER_FQN = "org.slf4j.Logger"
        const val SLF4J_LOGGER_FACTORY_FQN = "org.slf4j.LoggerFactory"
        /**
         * Only these three getter names count as an event's entity getter in castEventToEntity,
         * and only when the getter returns java.lang.Object.
         */
        const val GET_ENTITY = "getEntity"
        const val GET_OBJECT = "getObject"
        const val GET_AFFECTED_OWNER_OR_NULL = "getAffectedOwnerOrNull"
    }

    fun createFile(model: HibernateEventModel, targetDirectory: PsiDirectory, generationLanguage: SourceLanguage): PsiFile? {
        val templateManager = FileTemplateManager.getInstance(project)
        val props = templateManager.defaultProperties.apply {
            setProperty(FileTemplate.ATTRIBUTE_NAME, model.className)
            setProperty(FileTemplate.ATTRIBUTE_PACKAGE_NAME, model.packageName)
            setProperty("CLASS_JAVA_DOC", "")
        }

        // Creating the file and editing it run in one write command, so both happen as a single
        // command; the result is null whenever initialization gives up.
        return WriteCommandAction.runWriteCommandAction(project, Computable {
            val element = FileTemplateUtil.createFromTemplate(
                    templateManager.getJ2eeTemplate(getNewClassTemplate(generationLanguage)),
                    model.className,
                    props,
                    targetDirectory
            )

            initHibernateEventFile(element, model)
        })
    }

    protected open fun initHibernateEventFile(element: PsiElement, model: HibernateEventModel): PsiFile? {
        // Any early return here leaves the created file on disk but gives the caller null.
        val templateHelper = TemplateHelper.getInstance(element) ?: return null
        val file = element.containingFile

        val psiClass = templateHelper.getClass(file) ?: return null

        // Opening the file first is what lets findExistingEditor find an editor; implementMethods
        // needs that editor.
        PsiNavigateUtil.navigate(file)
        val editor = element.findExistingEditor() ?: return null
        // Interfaces are added before implementMethods so that their abstract methods receive
        // generated stubs.
        for (listener in model.events) {
            templateHelper.addInterfaceToClass(psiClass, listener.fqn)
        }

        try {
            templateHelper.implementMethods(psiClass, editor)
        } catch (noClass: NoClassDefFoundError) {
            templateHelper.shortenReferences(psiClass)
            return null
        }

        castEventToEntity(psiClass, model.entities)

        if (model.addLog) {
            addLoggerToClass(psiClass)
        }

        templateHelper.shortenReferences(psiClass)
        return file
    }

    /**
     * The template name is chosen by language; any language other than Kotlin gets the Java
     * template.
     */
    private fun getNewClassTemplate(generationLanguage: SourceLanguage) = if (generationLanguage == SourceLanguage.KOTLIN) {
        "com.telsaria.ampjpb.NewClass.kt"
    } else {
        "com.telsaria.ampjpb.NewClass.java"
    }

    // For each listener method, finds its event parameter and the event's entity getter, then inserts a cast
    private fun castEventToEntity(psiClass: PsiClass, entities: List<Entity>) {
        if (entities.isEmpty()) {
            return
        }

        // The statement is built once from all entities and reused for every listener method.
        val statementExpression = getStatementExpression(entities, psiClass) ?: return

        for (method in psiClass.methods) {
            // The first parameter whose type text ends in "Event" counts as the event, e.g.
            // PostInsertEvent in onPostInsert(event: PostInsertEvent); methods without one are
            // skipped.
            val parameter = method.parameterList.parameters.firstOrNull {
                it.type.presentableText.endsWith("Event")
            } ?: continue

            val psiClassType = parameter.type as? PsiClassType
            val eventClass = psiClassType?.resolve() ?: continue

            // allMethods includes inherited methods, so a getter declared on a superclass of the
            // event also matches; the first match wins.
            val entityGetter = eventClass.allMethods.firstOrNull {
                it.getType()?.equalsToText(CommonClassNames.JAVA_LANG_OBJECT) == true
                        && (it.name == GET_ENTITY || it.name == GET_OBJECT || it.name == GET_AFFECTED_OWNER_OR_NULL)
            }

            val methodName = entityGetter?.name ?: continue

            // Methods that cannot be converted to UAST are skipped, since the insertion works on
            // UMethod.
            val uMethod = method.toUElement(UMethod::class.java) ?: continue

            addCastExpressionToMethod(parameter.name, uMethod, methodName, statementExpression)
        }
    }

    abstract fun getStatementExpression(entities: List<Entity>, psiClass: PsiClass): PsiElement?

    abstract fun addCastExpressionToMethod(parameterName: String, uMethod: UMethod, methodName: String, statementExpression: PsiElement)

    abstract fun addLoggerToClass(psiClass: PsiClass)
}
