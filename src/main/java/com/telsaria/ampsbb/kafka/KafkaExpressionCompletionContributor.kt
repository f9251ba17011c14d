/*
 * Supplies expression completion items for sending an instance of a class through a Spring
 * KafkaTemplate. processClassInstance finds KafkaTemplate and a method named send, then keeps the
 * template beans whose value type accepts the referenced class. It offers one lookup item per such
 * bean. When none fit and the caret is inside a Spring component or test class, it offers a single
 * CreateKafkaLookupElement that injects a new template with a String key. Class references get no
 * items.
 */
package com.telsaria.ampsbb.kafka

import com.telsaria.ampjpb.completion.ExpressionCompletionContributorEP
import com.telsaria.ampjpb.completion.ExpressionCompletionProvider
import com.telsaria.ampjpb.config.IocStateComponent
import com.telsaria.ampjpb.util.InjectionUtils
import com.telsaria.ampjpb.util.getContainingStaticClass
import com.telsaria.amplicode.analytics.CompletionId
import com.telsaria.amplicode.analytics.withAnalyticsEvent
import com.telsaria.ampsbb.kafka.util.KafkaTemplateUtils
import com.intellij.codeInsight.completion.CompletionParameters
import com.intellij.codeInsight.completion.CompletionResultSet
import com.intellij.psi.PsiClass
import com.intellij.psi.PsiElementFactory
import com.intellij.psi.PsiManager
import com.intellij.psi.PsiType
import com.intellij.psi.util.PsiTypesUtil

class KafkaExpressionCompletionContributor : ExpressionCompletionContributorEP {

    override fun processClassInstance(
        referencedClass: PsiClass,
        wrapType: ExpressionCompletionProvider.WrapType?,
        result: CompletionResultSet,
        smartCompletionAvailability: IocStateComponent.SmartCompletionAvailability,
        parameters: CompletionParameters
    ) {
        val project = referencedClass.project

        // This type is used both to filter beans and as the value type of a newly injected
        // template.
        val sendingObjectType = PsiTypesUtil.getClassType(referencedClass)
        val positionResolveScope = parameters.originalFile.resolveScope

        // Without a KafkaTemplate class in scope no items are offered.
        val kafkaTemplateClass = KafkaTemplateUtils.findKafkaTemplateClass(project)
            ?: return

        // The first method named send is taken whatever its overload.
        val sendMethod = kafkaTemplateClass.methods
            .firstOrNull { it.name == "send" }
            ?: return

        val elementFactory = PsiElementFactory.getInstance(project)

        val acceptableKafkaTemplateClassTypes = KafkaTemplateUtils.findKafkaTemplateBeanInfos(project, positionResolveScope)
            .filter {
                // A bean with no value type is dropped; assignability means a
                // KafkaTemplate<String, Object> bean accepts any sent class.
                it.valueType?.isAssignableFrom(sendingObjectType) ?: false
            }
            .map {
                // The lookup type keeps the bean's own key and value types.
                elementFactory.createType(kafkaTemplateClass, it.keyType, it.valueType)
            }

        val existingKafkaTemplateLookupElements = acceptableKafkaTemplateClassTypes
            .map {
                withAnalyticsEvent(KafkaLookupElement(it, sendMethod, wrapType), CompletionId("spring_kafka_send"))
            }
            .toList()

        // Creation is offered only when no existing bean fits, never next to them.
        if (existingKafkaTemplateLookupElements.isEmpty()) {
            // no suitable KafkaTemplate bean: offer to inject a new one
            val originalPosition = parameters.originalPosition ?: return
            // autocomplete allowed only in spring configurable classes
            val injectionBodyClass = originalPosition.getContainingStaticClass()?.takeIf {
                InjectionUtils.isSpringComponent(it) || InjectionUtils.isSpringTestClass(it)
            } ?: return

            // The key is always java.lang.String, so sending an Order gives KafkaTemplate<String,
            // Order>.
            val keyType = PsiType.getJavaLangString(PsiManager.getInstance(project), injectionBodyClass.resolveScope)
            val kafkaTemplateWithStringKeyType = elementFactory.createType(kafkaTemplateClass, keyType, sendingObjectType)

            result.addElement(CreateKafkaLookupElement(
                project,
                injectionBodyClass,
                kafkaTemplateWithStringKeyType,
                sendMethod,
                wrapType
            ))
            return
        }

        existingKafkaTemplateLookupElements.forEach { result.addElement(it) }
    }

    /**
     * Class references add no completion items.
     */
    override fun processClassReference(
        psiClass: PsiClass,
        result: CompletionResultSet,
        smartCompletionAvailability: IocStateComponent.SmartCompletionAvailability,
        parameters: CompletionParameters
    ) {}
}
