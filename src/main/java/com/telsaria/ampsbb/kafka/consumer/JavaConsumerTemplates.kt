/*
 * Generates Java source text for two Spring bean methods, one building a Kafka consumer factory
 * and one building a listener container factory, with names and types taken from properties
 * inherited from Base. The listener factory method takes a parameter named by consumerFactoryName
 * of type consumerFactoryType, which is how the generated beans wire together.
 */
package com.telsaria.ampsbb.kafka.consumer

import com.telsaria.ampsbb.kafka.consumer.ConsumerTemplatesFactory.Base
import com.telsaria.ampsbb.kafka.consumer.ConsumerTemplatesFactory.Params

class JavaConsumerTemplates(params: Params) : Base(params) {

    /**
     * Produces a Java class literal, e.g. com.x.Foo becomes com.x.Foo.class.
     */
    override fun createClassReflectionCall(classQName: String) = "$classQName.class"

    override fun consumerFactoryMethodText(): String {
        // Each key/value pair from createConsumerProps becomes one props.put(k, v); statement,
        // joined by newlines into the map returned by the Spring Boot properties call.
        return """
            |@org.springframework.context.annotation.Bean
            |public ${consumerFactoryType} ${consumerFactoryName}(${kafkaProperties} kafkaProperties) {
            |    java.util.Map<String, Object> props = kafkaProperties.${buildConsumerPropertiesCall};
            |    ${createConsumerProps().joinToString("\n") { (k, v) -> "props.put($k, $v);" }}
            |    return new org.springframework.kafka.core.DefaultKafkaConsumerFactory<>(props);
            |}
            """.trimMargin()
    }

    override fun listenerFactoryMethodText(): String {
        // setBatchListener(false) makes the generated factory deliver records one at a time, and
        // keyQName and valQName fill its generic arguments.
        return """
            |@org.springframework.context.annotation.Bean
            |public org.springframework.kafka.config.KafkaListenerContainerFactory<?> ${listenerFactoryName}(${consumerFactoryType} ${consumerFactoryName}) {
            |    org.springframework.kafka.config.ConcurrentKafkaListenerContainerFactory<${keyQName}, ${valQName}> factory = new org.springframework.kafka.config.ConcurrentKafkaListenerContainerFactory<>();
            |    factory.setConsumerFactory(${consumerFactoryName});
            |    factory.setBatchListener(false);
            |    return factory;
            |}
            """.trimMargin()
    }
}
