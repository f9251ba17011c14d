/*
 * Adds a JPA lifecycle callback function to a Kotlin entity class. The light class is mapped back
 * to its Kotlin declaration, and the function text is parsed with a factory bound to that
 * declaration. It is placed before the class's closing brace, or at the caret through
 * TemplateHelper when an editor is given. Inside one named write command, the new function then
 * gets its references shortened, goes through code cleanup and is navigated to.
 */
package com.telsaria.ampjpb.action.entity

import com.telsaria.ampjpb.reference.TemplateHelper
import com.telsaria.ampjpb.util.module
import com.intellij.codeInspection.ex.GlobalInspectionContextBase
import com.intellij.openapi.command.WriteCommandAction
import com.intellij.openapi.editor.Editor
import com.intellij.openapi.module.Module
import com.intellij.openapi.project.Project
import com.intellij.psi.PsiClass
import com.intellij.psi.PsiElement
import org.jetbrains.kotlin.asJava.classes.KtLightClass
import org.jetbrains.kotlin.idea.compilerPlugin.parcelize.quickfixes.shortenReferences
import org.jetbrains.kotlin.psi.KtClassOrObject
import org.jetbrains.kotlin.psi.KtFunction
import org.jetbrains.kotlin.psi.KtPsiFactory
import org.jetbrains.kotlin.psi.getOrCreateBody

class KtLifecycleCallbackGenerator(val project: Project) : LifecycleCallbackGenerator {
    override fun generate(editor: Editor?, entityClass: PsiClass, callbackName: String) {
        // Only light classes backed by a Kotlin class or object are handled; any other class makes
        // this return without doing anything.
        val ktEntityClass = (entityClass as? KtLightClass)?.kotlinOrigin as? KtClassOrObject
                ?: return

        val psiFactory = KtPsiFactory.contextual(ktEntityClass as PsiElement, false)
        val templateHelper = TemplateHelper.getInstance(entityClass)

        WriteCommandAction.writeCommandAction(project).withName("Add lifecycle callback '$callbackName'").run<Throwable> {
            val methodSource = getMethodText(entityClass.module(), callbackName)
            val function = psiFactory.createFunction(methodSource)

            val addedMethod = if (editor == null) {
                // getOrCreateBody adds braces to a class declared without a body, so rBrace exists
                // for the insert.
                ktEntityClass.getOrCreateBody().let { it.addBefore(function, it.rBrace) }
            } else {
                // The raw caret offset is passed on. If TemplateHelper is null, the result is null
                // and nothing further happens.
                templateHelper?.addElementToClass(entityClass, function,
                        editor.caretModel.offset)
            } as? KtFunction
            // A null or non-function result ends the command after insertion is attempted,
            // skipping shortening and navigation.
            addedMethod ?: return@run

            // Shortening turns the fully qualified annotation from getMethodText into a short name
            // with an import.
            addedMethod.shortenReferences()

            // Runs code cleanup on just the added function.
            GlobalInspectionContextBase.cleanupElements(project, null, addedMethod)
            addedMethod.navigate(true)
        }
    }

    /**
     * The annotation is fully qualified from getAnnPackage, and trimIndent strips the raw string's
     * shared indentation before parsing.
     */
    private fun getMethodText(module: Module?, callbackName: String): String {
        val annPackage = LifecycleCallbackGenerator.getAnnPackage(project, module, callbackName)
        val methodName = LifecycleCallbackGenerator.generateMethodNameByAnnotation(callbackName)
        return """
            @$annPackage.$callbackName
            open fun $methodName() {
                
            }
        """.trimIndent()
    }
}
