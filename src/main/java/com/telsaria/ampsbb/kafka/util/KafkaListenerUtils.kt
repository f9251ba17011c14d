/*
 * Scans bean methods for beans whose class is a KafkaListenerContainerFactory, then walks the
 * statements of each bean's init method. It looks for either a Kotlin consumerFactory property
 * assignment or a qualified setConsumerFactory call. The first statement found supplies the
 * factory's generic type, whose two parameters become the key and value types. Beans that yield no
 * such pair are dropped from the sequence.
 */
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
import com.telsaria.ampjpb.model.SourceLanguage
import com.telsaria.ampsbb.model.spring.security.methodName
import com.intellij.psi.PsiType
import org.jetbrains.uast.UBinaryExpression
import org.jetbrains.uast.UCallExpression
import org.jetbrains.uast.UExpression
import org.jetbrains.uast.UQualifiedReferenceExpression
import org.jetbrains.uast.USimpleNameReferenceExpression
import org.jetbrains.uast.UastBinaryOperator
import org.jetbrains.uast.util.isMethodCall

object KafkaListenerUtils {
    fun findConsumerFactoryBeans(project: Project, scope: GlobalSearchScope): Sequence<KafkaListenerContainerFactoryBeanInfo> =
            BeanSearch.getInstance(project).queryBeanMethods(scope)
                    .mapNotNull { resolveKafkaListenerContainerFactoryBeanInfo(it) }

    private fun resolveKafkaListenerContainerFactoryBeanInfo(beanInfo: BeanInfo): KafkaListenerContainerFactoryBeanInfo? {
        // This is a non-strict check, so a bean class that is exactly
        // KafkaListenerContainerFactory also passes.
        if (!InheritanceUtil.isInheritor(beanInfo.beanClass, false, "org.springframework.kafka.config.KafkaListenerContainerFactory")) {
            return null
        }
        // The origin element is converted to UAST so that Java and Kotlin bodies are read the same
        // way. A missing init method, or a body that is not a block, gives null and the bean is
        // dropped.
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
                    // A factory typed ConsumerFactory<String, Order> gives the pair (String,
                    // Order). Because this step is map rather than mapNotNull, a first matching
                    // statement without exactly two type parameters makes firstOrNull return null,
                    // and later statements are never tried.
                    if (parameters == null || parameters.size != 2) {
                        return@map null
                    }
                    parameters[0] to parameters[1]
                }
                ?.firstOrNull()
                ?.let { KafkaListenerContainerFactoryBeanInfo(beanInfo, it.first, it.second) }
    }
}

/**
 * Matches a qualified call such as factory.setConsumerFactory(cf) and returns the type of its
 * first argument. An unqualified call is not a qualified reference, so it returns null.
 */
fun tryParseSetterCall(qualifiedRef: UExpression): PsiType? {
    val selector = (qualifiedRef as? UQualifiedReferenceExpression)?.selector
    if (selector == null || !selector.isMethodCall() || selector.methodName() != "setConsumerFactory") {
        return null
    }
    val callExp = selector as? UCallExpression
    return callExp
            ?.valueArguments
            ?.getOrNull(0)
            ?.expressionType
}

/**
 * Java statements return null here and fall through to tryParseSetterCall. Only other languages,
 * for example Kotlin factory.consumerFactory = cf, are matched, and the right-hand side's type is
 * returned.
 */
fun tryParseAssignment(assignment: UExpression): PsiType? {
    if (SourceLanguage.from(assignment.lang) == SourceLanguage.JAVA) {
        return null
    }
    return if (assignment !is UBinaryExpression) {
        null
    } else if (!isAssignmentToProperty(assignment, "consumerFactory")) {
        null
    } else {
        return assignment.rightOperand.expressionType
    }
}

/**
 * Only a plain "=" counts, so "+=" is rejected. The left side must be qualified and end in a
 * simple name equal to propertyName, which means an unqualified "consumerFactory = cf" returns
 * false.
 */
fun isAssignmentToProperty(biExp: UBinaryExpression, propertyName: String): Boolean {
    if (biExp.operator != UastBinaryOperator.ASSIGN) {
        return false
    }
    val lhs = biExp.leftOperand
    if (lhs is UQualifiedReferenceExpression) {
        val selector = lhs.selector
        if (selector is USimpleNameReferenceExpression) {
            return selector.identifier == propertyName
        }
    }
    return false
}
