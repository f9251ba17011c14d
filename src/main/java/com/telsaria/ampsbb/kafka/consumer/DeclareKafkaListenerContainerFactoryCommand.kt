/*
 * Adds a Kafka consumer factory bean method and a listener container factory bean method to a
 * class. The method text comes from a template chosen by the class's source language. The
 * extension below prepares the parameters for that class before they reach a template.
 */
package com.telsaria.ampsbb.kafka.consumer

import com.telsaria.ampjpb.model.SourceLanguage
import com.telsaria.ampjpb.model.throwUnsupportedLanguage
import com.telsaria.ampsbb.kafka.util.appendMethod
import com.intellij.psi.PsiClass
import com.intellij.psi.PsiElement
import com.telsaria.ampintellij.util.decapitalize
import com.telsaria.ampsbb.kafka.util.ConvertedType
import com.telsaria.ampsbb.kafka.util.NameGenerator
import com.intellij.psi.util.ClassUtil

class DeclareKafkaListenerContainerFactoryCommand {

    fun run(psiClass: PsiClass, params: ConsumerTemplatesFactory.Params): List<PsiElement> {
        val language = SourceLanguage.from(psiClass)
        // Only Java and Kotlin classes are supported; any other language throws.
        val template = when (language) {
            SourceLanguage.JAVA -> JavaConsumerTemplates(params)
            SourceLanguage.KOTLIN -> KtConsumerTemplates(params)
            else -> psiClass.throwUnsupportedLanguage()
        }
        // The consumer factory method is appended first and the listener factory method second,
        // and the returned list keeps that order. The call to toList forces the lazy sequence, so
        // the methods are appended during run.
        return sequenceOf(
            template.consumerFactoryMethodText(),
            template.listenerFactoryMethodText()
        ).map {
            psiClass.appendMethod(it)
        }.toList()
    }
}

// Adapts the params to the owner class: types are converted to its language and bean method names are made unique.
fun ConsumerTemplatesFactory.Params.withTunedValues(methodOwnerClass: PsiClass): ConsumerTemplatesFactory.Params = object : ConsumerTemplatesFactory.Params by this {
    private val project = methodOwnerClass.project
    private val nameGenerator = NameGenerator.validBeanMethod(project, methodOwnerClass)
    private val convertedKeyType = ConvertedType(this@withTunedValues.keyQName, project, methodOwnerClass.language)
    private val convertedValType = ConvertedType(this@withTunedValues.valQName, project, methodOwnerClass.language)
    // Generic arguments are removed, the simple class name is taken and its first letter is
    // lowered: "com.example.Order<String>" gives "order".
    private val methodsPrefix = ClassUtil.extractClassName(this@withTunedValues.valQName.substringBefore('<')).decapitalize()
    // Name generation runs on first read. It combines the prefix with the underlying default name,
    // for example "orderConsumerFactory".
    override val consumerFactoryName: String by lazy { nameGenerator.generateName(methodsPrefix + this@withTunedValues.consumerFactoryName) }
    override val listenerFactoryName: String by lazy { nameGenerator.generateName(methodsPrefix + this@withTunedValues.listenerFactoryName) }
    override val keyQName: String by lazy(convertedKeyType::convertedType)
    override val valQName: String by lazy(convertedValType::convertedType)
    // Generic arguments are removed here so that the JSON deserializer check in Base and the class
    // reflection call receive raw class names.
    override val keyDeserializerQName: String = this@withTunedValues.keyDeserializerQName.substringBefore('<')
    override val valDeserializerQName: String = this@withTunedValues.valDeserializerQName.substringBefore('<')
}
