/*
 * Generates a producer factory bean method and a KafkaTemplate bean method and adds both to a
 * configuration class. The wizard-based entry point builds a declaration model from the wizard's
 * key and value classes, their serializer classes and the project's Spring Boot version. It then
 * hands that model to the model-based entry point. That entry point tunes the model against the
 * class, picks a Java or Kotlin text generator by source language and appends each generated
 * method. Both entry points must run under a write lock.
 */
package com.telsaria.ampsbb.kafka.producer

import com.telsaria.ampjpb.model.SourceLanguage
import com.telsaria.ampjpb.model.throwUnsupportedLanguage
import com.telsaria.ampsbb.kafka.serialization.wizard.KafkaSerializationWizardModel
import com.telsaria.ampsbb.kafka.serialization.wizard.getKeySerializationClass
import com.telsaria.ampsbb.kafka.serialization.wizard.getValSerializationClass
import com.telsaria.ampsbb.kafka.util.appendMethod
import com.telsaria.ampsbb.kafka.util.getSpringBootVersionOrThrow
import com.intellij.psi.PsiClass
import com.intellij.psi.PsiElement
import com.intellij.util.concurrency.annotations.RequiresWriteLock

class DeclareKafkaTemplateBeanCommand {

    @RequiresWriteLock
    fun run(psiClass: PsiClass, wizardModel: KafkaSerializationWizardModel): List<PsiElement> {
        val declarationModel = KafkaTemplateBeanDeclarationModel.Impl(
                springKafkaVersion = psiClass.getSpringBootVersionOrThrow(),
                keyQName =  wizardModel.keyClass.get(),
                valQName =  wizardModel.valClass.get(),
                keySerializerQName =  wizardModel.getKeySerializationClass(),
                valSerializerQName =  wizardModel.getValSerializationClass()
        )
        return run(psiClass, declarationModel)
    }

    @RequiresWriteLock
    fun run(psiClass: PsiClass, model: KafkaTemplateBeanDeclarationModel): List<PsiElement> {
        // Both generators receive the tuned model, not the one passed in.
        val tuned = model.withTunedValues(psiClass)
        val methodsFactory: ProducerTemplateBase = when (SourceLanguage.from(psiClass)) {
            SourceLanguage.JAVA -> JavaProducerTemplate(tuned)
            SourceLanguage.KOTLIN -> KtProducerTemplate(tuned)
            else -> psiClass.throwUnsupportedLanguage()
        }
        // The factory method is appended first and the template method second, and the returned
        // list keeps that order; toList forces the lazy sequence so both appends happen before
        // returning.
        return sequenceOf(
                methodsFactory.createProducerFactoryMethodText(),
                methodsFactory.createKafkaTemplateBeanMethodText()
        )
                .map { psiClass.appendMethod(it) }
                .toList()
    }
}
