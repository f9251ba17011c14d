/*
 * Declares KafkaTemplate beans in a configuration class and injects a matching KafkaTemplate field
 * into another class. The public method gets or creates the selected configuration class and runs
 * the declaration command on it. It then builds a KafkaTemplate type parameterized by the wizard's
 * key and value classes and injects that type through the project's BeanInjector. When a change
 * collector is passed, it records the configuration file and the target class's file.
 */
package com.telsaria.ampsbb.kafka.producer

import com.telsaria.ampsbb.FileChange
import com.telsaria.ampsbb.ProjectChangesCollector
import com.telsaria.ampsbb.bean.injection.BeanInjector
import com.telsaria.ampsbb.bean.injection.injectBean
import com.telsaria.ampsbb.kafka.serialization.wizard.KafkaSerializationWizardModel
import com.telsaria.ampsbb.kafka.util.getOrCreateKafkaConfiguration
import com.telsaria.ampsbb.ui.xcombo.map
import com.intellij.psi.JavaPsiFacade
import com.intellij.psi.PsiClass
import com.intellij.psi.PsiClassType
import com.intellij.psi.PsiElementFactory
import com.intellij.psi.PsiType
import com.intellij.psi.search.GlobalSearchScope
import com.intellij.util.concurrency.annotations.RequiresWriteLock

class InjectKafkaTemplateCommand {

    @RequiresWriteLock
    fun injectKafkaTemplate(
            injectionBodyClass: PsiClass,
            wizardModel: KafkaSerializationWizardModel.WithConfiguration,
            changes: ProjectChangesCollector? = null
    ): PsiClassType {
        // With no configuration selected this throws IllegalStateException before any PSI is
        // changed.
        val configItem = wizardModel.selectedConfiguration.get() ?: error("Configuration class is not selected")
        val configClass = configItem.getOrCreateKafkaConfiguration()

        DeclareKafkaTemplateBeanCommand().run(configClass, wizardModel)

        // configItem.map chooses between CREATED and MODIFIED as the change type recorded for the
        // configuration file.
        changes?.addChange(configClass.containingFile.virtualFile, configItem.map(FileChange.Type.CREATED, FileChange.Type.MODIFIED))

        val keyClassName = wizardModel.keyClass.get()
        val valClassName = wizardModel.valClass.get()
        // All types are resolved in the target class's resolve scope, so KafkaTemplate and the key
        // and value classes must be visible from there.
        val scope = injectionBodyClass.resolveScope
        val kafkaTemplateType = injectKafkaTemplate(keyClassName, valClassName, injectionBodyClass, scope)

        changes?.addModified(injectionBodyClass.containingFile.virtualFile)
        return kafkaTemplateType
    }

    private fun injectKafkaTemplate(keyQName: String, valQName: String, bodyClass: PsiClass, scope: GlobalSearchScope): PsiClassType {
        val project = bodyClass.project
        // If KafkaTemplate cannot be found this throws, even though the configuration class has
        // already been changed by then.
        val kafkaTemplateClass = JavaPsiFacade.getInstance(project).findClass("org.springframework.kafka.core.KafkaTemplate", scope)
                ?: error("org.springframework.kafka.core.KafkaTemplate is not available in current file")

        val f = PsiElementFactory.getInstance(project)
        // For example, key java.lang.String and value java.lang.Long give the type
        // KafkaTemplate<String, Long>.
        val typeArgs = arrayOf(PsiType.getTypeByName(keyQName, project, scope), PsiType.getTypeByName(valQName, project, scope))
        val kafkaTemplateType = f.createType(kafkaTemplateClass, *typeArgs)
        val bim = BeanInjector.getInstance(project, bodyClass)
        // The injected field is always named kafkaTemplate, whatever the key and value types are.
        bim.injectBean(bodyClass, kafkaTemplateType, fieldName = "kafkaTemplate")
        return kafkaTemplateType
    }
}
