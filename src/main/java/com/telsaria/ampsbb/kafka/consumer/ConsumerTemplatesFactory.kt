/*
 * Defines how the source text of two Spring Kafka bean methods, a consumer factory and a listener
 * container factory, is produced, along with the parameters the text needs. Base takes a Params
 * object and delegates all its properties to it. It builds the fragments that depend on the Spring
 * Kafka version: the KafkaProperties class name, the buildConsumerProperties call, and the
 * deserializer property pairs. Each implementation supplies the language-specific way to write a
 * class reflection expression through createClassReflectionCall.
 */
package com.telsaria.ampsbb.kafka.consumer

import com.telsaria.ampintellij.util.doubleQuoted
import com.intellij.openapi.util.Version
import com.intellij.openapi.util.text.StringUtil

interface ConsumerTemplatesFactory {

    fun consumerFactoryMethodText(): String

    fun listenerFactoryMethodText(): String

    interface Params {
        val keyQName: String
        val valQName: String
        val keyDeserializerQName: String
        val valDeserializerQName: String
        val consumerFactoryName: String
        val listenerFactoryName: String
        val springKafkaVersion: Version

        data class Impl(
            override val springKafkaVersion: Version,
            override val keyQName: String,
            override val valQName: String,
            override val keyDeserializerQName: String,
            override val valDeserializerQName: String,
            override val consumerFactoryName: String = "ConsumerFactory",
            override val listenerFactoryName: String = "ListenerFactory"
        ) : Params
    }

    abstract class Base(params: Params) : ConsumerTemplatesFactory, Params by params {

        abstract fun createClassReflectionCall(classQName: String): String

        /**
         * Only when the major and minor versions equal 3.2 is a null argument passed: 3.2.5 yields
         * "buildConsumerProperties(null)", while 3.1 or 3.3 yields "buildConsumerProperties()".
         */
        protected val buildConsumerPropertiesCall by lazy {
            buildString {
                append("buildConsumerProperties(")
                if (springKafkaVersion.`is`(3, 2))
                    append("null")
                append(")")
            }
        }

        /**
         * Computed eagerly at construction, and it reads the key and value names from the params
         * argument itself.
         */
        protected val consumerFactoryType = params.run { "org.springframework.kafka.core.ConsumerFactory<$keyQName, $valQName>" }

        /**
         * Version 4.0 or later selects the org.springframework.boot.kafka.autoconfigure package.
         */
        protected val kafkaProperties by lazy {
            if (isBoot4())
                "org.springframework.boot.kafka.autoconfigure.KafkaProperties"
            else
                "org.springframework.boot.autoconfigure.kafka.KafkaProperties"
        }

        /**
         * Each pair maps a config constant expression to a value expression. The key and value
         * deserializer entries are always present, and at most one trusted packages entry follows.
         */
        protected fun createConsumerProps(): Sequence<Pair<String, String>> {
            var props = sequenceOf(
                "org.apache.kafka.clients.consumer.ConsumerConfig.KEY_DESERIALIZER_CLASS_CONFIG" to createClassReflectionCall(
                    keyDeserializerQName
                ),
                "org.apache.kafka.clients.consumer.ConsumerConfig.VALUE_DESERIALIZER_CLASS_CONFIG" to createClassReflectionCall(
                    valDeserializerQName
                )
            )
            // This is an exact string match, so a name still carrying generic arguments would not
            // count as JSON.
            val hasJsonDeserialization = valDeserializerQName == "org.springframework.kafka.support.serializer.JsonDeserializer"
                    || valDeserializerQName == "org.springframework.kafka.support.serializer.JacksonJsonDeserializer"
                    || keyDeserializerQName == "org.springframework.kafka.support.serializer.JsonDeserializer"
                    || keyDeserializerQName == "org.springframework.kafka.support.serializer.JacksonJsonDeserializer"
            if (hasJsonDeserialization) {
                // Only the value type's package is trusted, even when only the key uses JSON:
                // "com.example.Order" gives "com.example".
                val packageName = StringUtil.getPackageName(valQName)
                val configName = if (isBoot4()) "org.springframework.kafka.support.serializer.JacksonJsonDeserializer.TRUSTED_PACKAGES"
                else "org.springframework.kafka.support.serializer.JsonDeserializer.TRUSTED_PACKAGES"
                // Appending to the sequence creates a new sequence with the trusted packages pair
                // added at the end.
                props += configName to packageName.doubleQuoted
            }
            return props
        }

        /**
         * 4.0.1 counts as 4.0 or later; 3.3 does not.
         */
        private fun isBoot4() = springKafkaVersion.isOrGreaterThan(4, 0)
    }
}
