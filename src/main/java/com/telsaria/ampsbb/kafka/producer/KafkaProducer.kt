package com.telsaria.ampsbb.kafka.producer

import org.jetbrains.uast.UCallExpression
import org.jetbrains.uast.evaluateString

sealed class KafkaProducer {

    abstract val topicName: String?

    class SendExpression(
            val sendExpression: UCallExpression
    ) : KafkaProducer() {

        // Evaluated from the first argument of the send call
        override val topicName: String? by lazy {
            // Null when the call has no arguments or the first one does not evaluate to a constant
            // string.
            sendExpression.valueArguments.firstOrNull()?.evaluateString()
        }
    }
}
