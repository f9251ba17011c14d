/*
 * Edits Java source through PSI for Kafka setup: it writes or removes entries in a properties map,
 * sets or clears attributes of a KafkaListener annotation, and inserts a new listener method
 * through a live template. Values are rendered to text by the annotation renderer and parsed by
 * the element factory into expressions or statements. The result is placed into the tree, then
 * reformatted, and for map entries long references are shortened. Listener injection needs an
 * editor for the class, and the caret must sit inside the class body before the template starts.
 */
package com.telsaria.ampsbb.kafka.configuration

import com.telsaria.ampintellij.backend.ed.annotation.AnnotationParameter
import com.telsaria.ampintellij.backend.ed.annotation.JavaAnnotationRenderer
import com.telsaria.ampintellij.backend.ed.annotation.ReferenceParameter
import com.telsaria.ampintellij.backend.ed.annotation.StringParameter
import com.telsaria.ampjpb.reference.TemplateHelper
import com.telsaria.ampjpb.util.argumentAt
import com.telsaria.ampjpb.util.SpringConstants
import com.telsaria.ampsbb.kafka.configuration.inspector.KafkaMutablePropertiesMethod
import com.telsaria.ampsbb.kafka.configuration.inspector.KafkaPropertiesMethod
import com.telsaria.ampsbb.kafka.util.moveCaretIntoClassBody
import com.intellij.codeInsight.template.TemplateManager
import com.intellij.codeInsight.template.TextResult
import com.intellij.codeInsight.template.impl.ConstantNode
import com.intellij.openapi.fileEditor.FileEditorManager
import com.intellij.openapi.fileEditor.OpenFileDescriptor
import com.intellij.openapi.project.Project
import com.intellij.openapi.util.text.StringUtil
import com.intellij.psi.JavaPsiFacade
import com.intellij.psi.PsiAnnotationMemberValue
import com.intellij.psi.PsiClass
import com.intellij.psi.PsiMethod
import com.intellij.psi.PsiMethodCallExpression
import com.intellij.psi.PsiParserFacade
import com.intellij.psi.codeStyle.CodeStyleManager
import com.intellij.psi.util.PsiEditorUtil
import com.intellij.util.text.UniqueNameGenerator

class JavaKafkaCodeEditUtils(val project: Project) : KafkaCodeEditUtils() {

    private val elementFactory = JavaPsiFacade.getElementFactory(project)
    private val psiFacade = PsiParserFacade.getInstance(project)
    private val annotationRenderer = JavaAnnotationRenderer()
    private val codeStyleManager = CodeStyleManager.getInstance(project)

    /**
     * An existing property has its value argument replaced, or its statement deleted when value is
     * null. A missing property with a null value is left alone; otherwise a new put statement is
     * added.
     */
    override fun setConfigurationProperty(
        propertiesMethod: KafkaMutablePropertiesMethod,
        key: String,
        value: AnnotationParameter?
    ) {
        val property = propertiesMethod.getProperty(key)
        if (property != null) {
            // A stale pointer gives null here, and the safe calls below then leave the code
            // unchanged.
            val propertyExpression = property.pointer?.element as PsiMethodCallExpression?
            if (value != null) {
                val buffer = StringBuilder()
                annotationRenderer.renderParameter(buffer, value)

                val valueExpression = elementFactory.createExpressionFromText(buffer.toString(), null)
                // Argument 1 is the value in put(key, value); only the newly inserted node is
                // reformatted and has its references shortened.
                propertyExpression?.argumentAt(1)?.replace(valueExpression)?.apply {
                    val formatted = codeStyleManager.reformat(this)
                    TemplateHelper.getInstance(formatted)?.shortenReferences(formatted)
                }
            } else {
                // The call's parent is its expression statement, so the whole put line is removed.
                propertyExpression?.parent?.delete()
            }
        } else {
            if (value == null) return
            // Keys found in the producer or consumer table become a reference to the constant; any
            // other key is written as a string literal, so an unknown key gives mapName.put("key",
            // value);.
            val propertyFqn =
                if (propertiesMethod.type == KafkaPropertiesMethod.Type.PRODUCER) {
                    SpringConstants.KAFKA_PRODUCER_PROPERTIES[key]
                } else {
                    SpringConstants.KAFKA_CONSUMER_PROPERTIES[key]
                }
            val propertyKey = propertyFqn?.let { ReferenceParameter(it) } ?: StringParameter(key)

            val sb = StringBuilder()
            sb.append("${propertiesMethod.mapName}.put(")
            annotationRenderer.renderParameter(sb, propertyKey)
            sb.append(", ")
            annotationRenderer.renderParameter(sb, value)
            sb.append(");")
            val putOperation = elementFactory.createStatementFromText(sb.toString(), null)
            // The statement of the last known property is the anchor, so the new put follows the
            // existing ones.
            val anchor =
                propertiesMethod.properties.lastOrNull()
                    ?.pointer?.element
                    ?.let { it as PsiMethodCallExpression? }
                    ?.parent

            propertiesMethod.method?.body?.addAfter(putOperation, anchor)?.let { op ->
                propertiesMethod.method?.body?.addAfter(psiFacade.createWhiteSpaceFromText("\n"), op)
                codeStyleManager.reformat(op).also {
                    TemplateHelper.getInstance(propertiesMethod.method!!)?.shortenReferences(it)
                }
            }
        }

    }

    /**
     * Does nothing if the method has no KafkaListener annotation; a null or empty value removes
     * the attribute of that name.
     */
    override fun setListenerProperty(
        listenerMethod: PsiMethod,
        propertyName: String,
        propertyValue: String?,
        needWrap: Boolean
    ) {
        val annot = listenerMethod.getAnnotation("org.springframework.kafka.annotation.KafkaListener") ?: return
        if (propertyValue.isNullOrEmpty()) {
            annot.parameterList.attributes.find { it.name == propertyName }?.delete()
        } else {
            // With needWrap the text is quoted so it parses as a string literal, e.g. orders
            // becomes "orders"; without it, the text is parsed as written.
            val value = if (needWrap) "\"" + propertyValue + "\"" else propertyValue
            annot.setDeclaredAttributeValue(
                propertyName,
                elementFactory.createExpressionFromText(value, annot) as PsiAnnotationMemberValue
            )
            codeStyleManager.reformat(annot)
        }
    }

    override fun injectKafkaListener(psiClass: PsiClass, containerFactoryName: String, typeQName: String) {
        val manager = TemplateManager.getInstance(project)
        // Without an editor showing the class, nothing is inserted.
        val editor = PsiEditorUtil.findEditor(psiClass) ?: return

        val typeSimpleName = StringUtil.getShortName(typeQName)
        val templateText =
            """
            @org.springframework.kafka.annotation.KafkaListener(topics = "${toVar("topic")}", containerFactory = "$containerFactoryName")
            public void ${toVar("methodName")}($typeQName ${toVar("parameterName")}) {
                ${toVar("END")}
            }
        """.trimIndent()
        val template = manager.createTemplate("", "", templateText)

        val topicNode = ConstantNode(TextResult("topic"))
        // The name is checked against all methods of the class, inherited ones included; for type
        // com.x.Order it is consumeOrder, or a different name if that one is taken.
        val defaultMethodName =
            UniqueNameGenerator.generateUniqueName(
                "consume$typeSimpleName",
                psiClass.allMethods.map { it.name }
            )
        val methodNameNode = ConstantNode(defaultMethodName)
        // Order gives order.
        val defaultParamName = StringUtil.decapitalize(typeSimpleName)
        val paramNameNode = ConstantNode(defaultParamName)

        // Each variable uses the same node for its expression and default value, and the template
        // always stops on it for editing.
        template.addVariable("topic", topicNode, topicNode, true)
        template.addVariable("methodName", methodNameNode, methodNameNode, true)
        template.addVariable("parameterName", paramNameNode, paramNameNode, true)
        template.isToIndent = true
        template.isToShortenLongNames = true
        template.isToReformat = true

        // The caret must be inside the class body before the template starts, because the template
        // is inserted at the caret; when it can't be placed there, nothing is inserted.
        if (!editor.moveCaretIntoClassBody(psiClass)) return
        FileEditorManager.getInstance(project)
            .openEditor(OpenFileDescriptor(project, psiClass.containingFile.virtualFile), true)

        manager.startTemplate(editor, template)
    }

    /**
     * Wraps a name in template variable syntax: topic becomes $topic$.
     */
    private fun toVar(name: String) = "$$name$"
}
