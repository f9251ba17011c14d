package com.telsaria.ampsbb.kafka.consumer

import com.telsaria.ampjpb.model.SourceLanguage
import com.telsaria.ampjpb.model.throwUnsupportedLanguage
import com.telsaria.ampsbb.kafka.util.appendMethod
import com.intellij.psi.PsiClass
import com.intellij.psi.PsiElement

class DeclareKafkaListenerContainerFactoryCommand {

    /**
     * Returns the created methods in order: the consumer factory, then the listener factory.
     */
    fun run(psiClass: PsiClass, params: ConsumerTemplatesFactory.Params): List<PsiElement> {
        val language = SourceLanguage.from(psiClass)
        // Only Java and Kotlin owner classes are supported; any other language throws.
        val template = when (language) {
            SourceLanguage.JAVA -> JavaConsumerTemplates(params)
            SourceLanguage.KOTLIN -> KtConsumerTemplates(params)
            else -> psiClass.throwUnsupportedLanguage()
        }
        return sequenceOf(
            template.consumerFactoryMethodText(),
            template.listenerFactoryMethodText()
        ).map {
            // Each method text is appended to the class in sequence order when toList runs.
            psiClass.appendMethod(it)
        }.toList()
    }
}
