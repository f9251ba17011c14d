/*
 * Walks a UAST tree and collects the topic names passed as the first argument to a NewTopic
 * constructor or to a TopicBuilder name call. Names gather in one set across visits until
 * clearResult replaces it with a fresh one, so a caller that reuses a visitor must clear it
 * between runs.
 */
package com.telsaria.ampsbb.kafka.topic

import com.telsaria.ampsbb.kafka.util.KafkaClasses
import org.jetbrains.uast.UCallExpression
import org.jetbrains.uast.UClass
import org.jetbrains.uast.resolveToUElement
import org.jetbrains.uast.visitor.AbstractUastVisitor

class TopicNamesVisitor : AbstractUastVisitor() {

    var foundTopicNames: MutableSet<String> = mutableSetOf()

    fun clearResult() {
        foundTopicNames = mutableSetOf()
    }

    override fun visitCallExpression(node: UCallExpression): Boolean {
        if (isTopicBuilderCall(node) || isNewTopicConstructorCall(node)) {
            val topicName = evaluateFirstStringArg(node)
            if (topicName != null) {
                foundTopicNames.add(topicName)
            }
        }
        // Returning false lets child nodes be visited too.
        return false
    }

    private fun isTopicBuilderCall(call: UCallExpression): Boolean {
        return call.methodName == "name" &&
                call.resolve()?.containingClass?.qualifiedName == KafkaClasses.TOPIC_BUILDER
    }

    private fun isNewTopicConstructorCall(call: UCallExpression): Boolean {
        val resolvedClass = call.classReference?.resolveToUElement() as? UClass
        return resolvedClass?.qualifiedName == KafkaClasses.NEW_TOPIC
    }

    /**
     * Only a first argument typed String is evaluated. A value that does not evaluate to a String
     * constant, or a first argument of another type, yields null and is not recorded.
     */
    private fun evaluateFirstStringArg(call: UCallExpression): String? {
        val arg = call.valueArguments.firstOrNull()?.takeIf {
            it.getExpressionType()?.presentableText == "String"
        } ?: return null
        return arg.evaluate() as? String
    }
}
