/*
 * Writes a Kafka setup into a configuration class and returns that class. It first obtains the
 * class, either by reusing an existing one or by creating a new one. It then declares a
 * `KafkaTemplate` bean and a listener container factory bean in that class. Finally it stores the
 * consumer group and bootstrap servers in the model's property source.
 */
package com.telsaria.ampsbb.kafka.configuration

import com.telsaria.ampintellij.multilanguage.LanguageServiceManager
import com.telsaria.ampintellij.multilanguage.LanguageServiceNotFoundException
import com.telsaria.ampjpb.util.getPackage
import com.telsaria.ampjpb.util.module
import com.telsaria.ampsbb.kafka.consumer.DeclareKafkaListenerContainerFactoryCommand
import com.telsaria.ampsbb.kafka.consumer.withTunedValues
import com.telsaria.ampsbb.kafka.producer.DeclareKafkaTemplateBeanCommand
import com.telsaria.ampsbb.service.ConfigurationCreator
import com.telsaria.ampsbb.ui.create.clazz.ExistingClassInfo
import com.telsaria.ampsbb.ui.create.clazz.NewClassInfo
import com.intellij.openapi.project.Project
import com.intellij.psi.PsiClass
import com.intellij.util.concurrency.annotations.RequiresWriteLock

class CreateKafkaConfigurationCommand(
    private val project: Project
) {

    /**
     * Callers must hold the write lock. The class is resolved first because both bean
     * declarations, and `withTunedValues`, operate on it.
     */
    @RequiresWriteLock
    fun run(model: KafkaConfigurationModel): PsiClass {
        val psiClass = getOrCreateConfigurationClass(model)

        DeclareKafkaTemplateBeanCommand()
            .run(psiClass, model.toKafkaTemplateBeanModel())
        DeclareKafkaListenerContainerFactoryCommand()
            .run(psiClass, model.toConsumerFactoryBeanModel().withTunedValues(psiClass))

        // When `propertySource` is null, both properties are skipped and only the beans are
        // written.
        model.propertySource?.setProperty("spring.kafka.consumer.group-id", model.group)
        model.propertySource?.setProperty("spring.kafka.bootstrap-servers", model.bootstrapServers)

        return psiClass
    }

    private fun getOrCreateConfigurationClass(model: KafkaConfigurationModel): PsiClass {
        val classInfo = model.classInfo

        // The module is resolved before the branch below, so even an existing class fails with
        // `IllegalStateException` if its directory has no module.
        val module = classInfo.psiDirectory?.module() ?: error("Module not found")

        // `ExistingClassInfo` reuses its class, `NewClassInfo` creates one, and any other subtype
        // throws.
        return when (classInfo) {
            is ExistingClassInfo -> classInfo.psiClass
                ?: error("Selected configuration class is not accessible")
            is NewClassInfo -> {
                val sourceLanguage = classInfo.sourceLanguage
                // The creator is looked up by the class's source language; if no service is
                // registered, `LanguageServiceNotFoundException` is thrown.
                val configurationCreator = LanguageServiceManager.getInstance(project).getService(
                    sourceLanguage.language,
                    ConfigurationCreator::class.java
                )
                    ?: throw LanguageServiceNotFoundException()
                // The name is built from the directory's package plus the class name. For example,
                // package `com.example` and name `KafkaConfig` give `com.example.KafkaConfig`.
                configurationCreator.createConfigurationClass(
                    module,
                    "${classInfo.psiDirectory?.getPackage()}.${classInfo.className}"
                )!!
            }
            else -> error("Unknown class info ${classInfo::class.qualifiedName}")
        }
    }
}
