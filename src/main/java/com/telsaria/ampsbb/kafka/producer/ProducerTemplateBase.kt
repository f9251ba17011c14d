package com.telsaria.ampsbb.kafka.producer

abstract class ProducerTemplateBase(
    model: KafkaTemplateBeanDeclarationModel
) : KafkaTemplateBeanDeclarationModel by model {

    /**
     * Example: Spring Kafka 3.2 gives `buildProducerProperties(null)`; any other version gives
     * `buildProducerProperties()`.
     */
    protected val buildProducerPropertiesExpressionCallTemplate : String by lazy {
        buildString {
            append("buildProducerProperties(")
            // The null argument is added only when the version check reports exactly 3.2.
            if (springKafkaVersion.`is`(3, 2)) append("null")
            append(")")
        }
    }

    protected val kafkaProperties by lazy {
        // From Spring Kafka 4.0 the generated code uses the
        // `org.springframework.boot.kafka.autoconfigure` package; earlier versions use
        // `org.springframework.boot.autoconfigure.kafka`.
        if (springKafkaVersion.isOrGreaterThan(4, 0))
            "org.springframework.boot.kafka.autoconfigure.KafkaProperties"
        else
            "org.springframework.boot.autoconfigure.kafka.KafkaProperties"
    }

    /** Example: `DefaultKafkaProducerFactory<Integer, String>` or `DefaultKafkaProducerFactory<String, Any>` */
    protected val producerFactoryType by lazy {
        "org.springframework.kafka.core.DefaultKafkaProducerFactory<$keyQName, $valQName>"
    }

    /** Example: `KafkaTemplate<String, Long>` */
    protected val kafkaTemplateType by lazy { "org.springframework.kafka.core.KafkaTemplate<$keyQName, $valQName>" }

    /**
     * Keys: qualified references to the `ProducerConfig` serializer constants.
     * Values: qualified names of the key and value serializer classes.
     */
    protected val serializerProps: LinkedHashMap<String, String> by lazy {
        // The linked map keeps the key serializer before the value serializer in the generated
        // code.
        linkedMapOf(
            // ProducerConfig.KEY_SERIALIZER_CLASS_CONFIG = key.serializer
            "org.apache.kafka.clients.producer.ProducerConfig.KEY_SERIALIZER_CLASS_CONFIG" to keySerializerQName,
            // ProducerConfig.VALUE_SERIALIZER_CLASS_CONFIG = value.serializer
            "org.apache.kafka.clients.producer.ProducerConfig.VALUE_SERIALIZER_CLASS_CONFIG" to valSerializerQName
        )
    }

    /** Name of the `KafkaProperties` parameter of the producer factory bean method. */
    protected val propertiesParamName = "properties"

    abstract fun createProducerFactoryMethodText(): String
    abstract fun createKafkaTemplateBeanMethodText(): String
}
