/*
 * Inserts Kafka listener code into Kotlin classes. injectKafkaListener builds a live template for
 * a @KafkaListener method that takes the message type. It seeds the topic, method name and
 * parameter name with defaults, moves the caret into the target class body and starts the template
 * in that class's editor. The user can then step through and edit the three placeholders.
 */
package com.telsaria.ampsbb.kafka.configuration

import com.telsaria.ampintellij.backend.ed.annotation.AnnotationParameter
import com.telsaria.ampsbb.kafka.configuration.inspector.KafkaMutablePropertiesMethod
import com.telsaria.ampsbb.kafka.util.moveCaretIntoClassBody
import com.telsaria.ampsbb.kotlin.convertJavaTypeToKotlinTypeIfNeeded
import com.intellij.codeInsight.template.TemplateManager
import com.intellij.codeInsight.template.TextResult
import com.intellij.codeInsight.template.impl.ConstantNode
import com.intellij.openapi.fileEditor.FileEditorManager
import com.intellij.openapi.fileEditor.OpenFileDescriptor
import com.intellij.openapi.project.Project
import com.intellij.openapi.util.text.StringUtil
import com.intellij.psi.PsiClass
import com.intellij.psi.PsiMethod
import com.intellij.psi.util.PsiEditorUtil
import com.intellij.util.text.UniqueNameGenerator

class KotlinKafkaCodeEditUtils(val project: Project) : KafkaCodeEditUtils() {
    override fun setConfigurationProperty(
        propertiesMethod: KafkaMutablePropertiesMethod,
        key: String,
        value: AnnotationParameter?
    ) {
        TODO("Not yet implemented")
    }

    override fun setListenerProperty(
        listenerMethod: PsiMethod,
        propertyName: String,
        propertyValue: String?,
        needWrap: Boolean
    ) {
        TODO("Not yet implemented")
    }

    override fun injectKafkaListener(psiClass: PsiClass, containerFactoryName: String, typeQName: String) {
        val templateManager = TemplateManager.getInstance(project)
        // Nothing is inserted when no editor is showing the class's file.
        val editor = PsiEditorUtil.findEditor(psiClass) ?: return

        // The parameter type is written in its Kotlin form, and its short name seeds the default
        // method and parameter names.
        val convertTypeQName = typeQName.convertJavaTypeToKotlinTypeIfNeeded(project)
        val typeSimpleName = StringUtil.getShortName(convertTypeQName)
        // Each $name$ marks a template variable, and END marks where the caret lands when editing
        // finishes; the annotation is fully qualified so name shortening can import it.
        val code = """
            @org.springframework.kafka.annotation.KafkaListener(topics = ["${"topic".toVar()}"], containerFactory = "$containerFactoryName")
            fun ${"methodName".toVar()}(${"parameterName".toVar()}: $convertTypeQName) {
                ${"END".toVar()}
            }
        """.trimIndent()
        val template = templateManager.createTemplate("", "", code)
        val topicVar = ConstantNode(TextResult("topic"))
        // The default name is made unique against every method of the class, inherited ones
        // included; for example, type Order gives consumeOrder unless that name is taken.
        val defaultMethodName = UniqueNameGenerator.generateUniqueName(
            "consume$typeSimpleName",
            psiClass.allMethods.map { it.name })


        val methodNameVar = ConstantNode(defaultMethodName)
        // The parameter name is the decapitalized short type name, for example Order becomes
        // order.
        val defaultParamName = StringUtil.decapitalize(typeSimpleName)
        val paramNameVar = ConstantNode(defaultParamName)
        // Each variable uses the same constant node as its expression and default, and true makes
        // the template stop on it for editing.
        template.addVariable("topic", topicVar, topicVar, true)
        template.addVariable("methodName", methodNameVar, methodNameVar, true)
        template.addVariable("parameterName", paramNameVar, paramNameVar, true)
        // Shortening replaces qualified names with imports plus simple names, and reformatting
        // aligns the inserted method with the class.
        template.isToIndent = true
        template.isToShortenLongNames = true
        template.isToReformat = true
        // The caret is placed inside the class body before the template starts, so the method is
        // inserted there; when it can't be placed there, nothing is inserted.
        if (!editor.moveCaretIntoClassBody(psiClass)) return
        // Opens and focuses the class's file before the template starts.
        FileEditorManager.getInstance(project).openEditor(OpenFileDescriptor(project, psiClass.containingFile.virtualFile), true)
        templateManager.startTemplate(editor, template)
    }

    // Wraps the name as a live template variable reference
    private fun String.toVar(): String {
        return "$" + this + "$"
    }
}
