package com.telsaria.ampsbb.kafka.util

import com.telsaria.ampjpb.util.getOriginElement
import com.telsaria.ampsbb.service.BeanInfo
import com.telsaria.ampsbb.service.beansearch.BeanSearch
import com.intellij.openapi.project.Project
import com.intellij.psi.PsiClassType
import com.intellij.psi.search.GlobalSearchScope
import com.intellij.psi.util.InheritanceUtil
import org.jetbrains.uast.UBlockExpression
import org.jetbrains.uast.UMethod
import org.jetbrains.uast.toUElementOfType

object KafkaListenerUtils {
    fun findConsumerFactoryBeans(project: Project, scope: GlobalSearchScope): Sequence<KafkaListenerContainerFactoryBeanInfo> =
            BeanSearch.getInstance(project).queryBeanMethods(scope)
                    .mapNotNull { resolveKafkaListenerContainerFactoryBeanInfo(it) }

    /**
     * Null unless the bean class inherits KafkaListenerContainerFactory and its init method body
     * sets a consumer factory. Only the first matching statement in the body is used.
     */
    private fun resolveKafkaListenerContainerFactoryBeanInfo(beanInfo: BeanInfo): KafkaListenerContainerFactoryBeanInfo? {
        if (!InheritanceUtil.isInheritor(beanInfo.beanClass, false, "org.springframework.kafka.config.KafkaListenerContainerFactory")) {
            return null
        }
        // The origin element is converted to UAST, so Java and Kotlin bodies go through the same
        // statement scan.
        val kafkaListenerContainerFactoryInitMethodOrigin = beanInfo.initMethod?.getOriginElement()
        val expressions = kafkaListenerContainerFactoryInitMethodOrigin
                ?.toUElementOfType<UMethod>()
                ?.uastBody as? UBlockExpression
        return expressions?.expressions?.asSequence()
                ?.mapNotNull { expression ->
                    tryParseAssignment(expression) ?: tryParseSetterCall(expression)
                }
                ?.map { expressionType ->
                    val parameters = (expressionType as? PsiClassType)?.parameters
                    // A matched statement whose type is not a class type with exactly two
                    // arguments, such as a raw ConsumerFactory, yields null here. firstOrNull then
                    // returns null rather than looking further.
                    if (parameters == null || parameters.size != 2) {
                        return@map null
                    }
                    parameters[0] to parameters[1]
                }
                ?.firstOrNull()
                ?.let { KafkaListenerContainerFactoryBeanInfo(beanInfo, it.first, it.second) }
    }
}
