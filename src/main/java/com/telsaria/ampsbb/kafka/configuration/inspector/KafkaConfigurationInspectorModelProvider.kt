/*
 * Decides whether the caret in a file sits on a Kafka bean method and, if so, builds a
 * KafkaConfigurationInspectorModel for it. buildModel runs a chain of guards, and each one returns
 * null when it fails: Kafka availability, a focused class, a live module, bean sub-configurations
 * and a method at the caret. resolvePropertiesMethod then chooses how to reach the properties
 * method from that method's return type.
 */
package com.telsaria.ampsbb.kafka.configuration.inspector

import com.telsaria.ampintellij.util.EditorUtils
import com.telsaria.ampjpb.util.getElementAtOffset
import com.telsaria.ampjpb.util.fqnWithoutGenerics
import com.telsaria.ampjpb.util.module
import com.telsaria.ampsbb.inspector.SpringInspectorModel
import com.telsaria.ampsbb.inspector.SpringInspectorModelProvider
import com.telsaria.ampsbb.kafka.util.isKafkaAvailable
import com.telsaria.ampsbb.service.beansearch.BeanSearch
import com.intellij.openapi.editor.Editor
import com.intellij.psi.PsiFile
import com.intellij.psi.PsiMethod
import com.intellij.psi.util.PsiTreeUtil

class KafkaConfigurationInspectorModelProvider : SpringInspectorModelProvider {
    companion object {
        /**
         * These are return types, compared without generics, for which the properties method is
         * found through a resolver rather than by treating the method at the caret as the
         * properties method.
         */
        val KAFKA_RETURN_TYPES = listOf(
            "org.springframework.kafka.core.ProducerFactory",
            "org.springframework.kafka.core.KafkaTemplate",
            "org.springframework.kafka.core.ConsumerFactory",
            "org.springframework.kafka.config.KafkaListenerContainerFactory"
        )
    }

    override fun buildModel(psiFile: PsiFile, editor: Editor): SpringInspectorModel? {
        if (!psiFile.isKafkaAvailable()) return null

        val psiClass = EditorUtils.getFocusedPsiClass(psiFile, editor) ?: return null
        val project = psiFile.project
        val module = psiFile.module() ?: return null
        // A disposed module is rejected before BeanSearch is queried.
        if (module.isDisposed) return null

        val configurations = BeanSearch.getInstance(project).querySubConfigurations(psiClass)
        // The focused class must yield at least one sub-configuration from BeanSearch, otherwise
        // no model is built.
        if (!configurations.any()) return null

        // The method at the caret: the element itself, its direct parent, or the nearest enclosing method
        val elementAtOffset = psiFile.getElementAtOffset(editor)
        val currentMethod = when (elementAtOffset) {
            null -> null
            is PsiMethod -> elementAtOffset
            else -> elementAtOffset.parent as? PsiMethod
                ?: PsiTreeUtil.getParentOfType(elementAtOffset, PsiMethod::class.java, true)
        } ?: return null

        val propertiesMethod = resolvePropertiesMethod(currentMethod) ?: return null

        return KafkaConfigurationInspectorModel(propertiesMethod, project)
    }

    /**
     * For example, a method returning KafkaTemplate<String, Order> gives the fqn
     * "org.springframework.kafka.core.KafkaTemplate", so FactoryMethodResolver is wrapped in
     * MethodWithFactoryMethodResolver with ProducerFactory. A ProducerFactory or ConsumerFactory
     * return type uses the bare FactoryMethodResolver. A method with no return type gives null.
     */
    private fun resolvePropertiesMethod(currentMethod: PsiMethod): KafkaPropertiesMethod? {
        val returnType = currentMethod.returnType ?: return null
        val fqn = returnType.fqnWithoutGenerics()
        val resolver = if (KAFKA_RETURN_TYPES.contains(fqn)) {
            FactoryMethodResolver()
                .let {
                    if (fqn == "org.springframework.kafka.core.KafkaTemplate") {
                        MethodWithFactoryMethodResolver(it, "org.springframework.kafka.core.ProducerFactory")
                    } else if (fqn == "org.springframework.kafka.config.KafkaListenerContainerFactory") {
                        MethodWithFactoryMethodResolver(it, "org.springframework.kafka.core.ConsumerFactory")
                    } else {
                        it
                    }
                }
        } else if (KafkaPropertiesMethodResolver.isPropertiesMethod(currentMethod)) {
            // A method that is itself a properties method is wrapped directly, with no resolver
            // and without going through cachedValue.
            return currentMethod
                .let(::KafkaPropertiesMethod)

        } else null

        // A null resolver means the return type is not in the list, and this leads to a null
        // result.
        return resolver?.resolvePropertiesMethod(currentMethod)
    }
}
