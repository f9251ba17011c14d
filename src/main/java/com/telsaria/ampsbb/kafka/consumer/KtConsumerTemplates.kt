/*
 * Generates Kotlin source text for the same two Spring beans as the Java template, a consumer
 * factory and a listener container factory, reusing the names and types supplied by Base.
 */
package com.telsaria.ampsbb.kafka.consumer

import com.telsaria.ampsbb.kafka.consumer.ConsumerTemplatesFactory.Base
import com.telsaria.ampsbb.kafka.consumer.ConsumerTemplatesFactory.Params

class KtConsumerTemplates(params: Params) : Base(params) {

    /**
     * Produces a Kotlin class reference usable as a Java Class, e.g. com.x.Foo becomes
     * com.x.Foo::class.java.
     */
    override fun createClassReflectionCall(classQName: String) = "$classQName::class.java"

    /**
     * Each pair becomes an indexed assignment props[k] = v, one per line.
     */
    private fun getConsumerPropsPutStatements() = createConsumerProps().joinToString("\n") { (k, v) -> "props[$k] = $v" }

    override fun consumerFactoryMethodText(): String {
        // The properties map is copied with toMutableMap so that the props[k] = v assignments can
        // write into it.
        return """
            |@org.springframework.context.annotation.Bean
            |fun ${consumerFactoryName}(kafkaProperties: ${kafkaProperties}): ${consumerFactoryType} {    
            |    val props = kafkaProperties.${buildConsumerPropertiesCall}.toMutableMap()
            |    ${getConsumerPropsPutStatements()}
            |    return org.springframework.kafka.core.DefaultKafkaConsumerFactory(props)
            |}
            """.trimMargin()
    }

    override fun listenerFactoryMethodText(): String {
        // As in the Java template, the consumer factory parameter is named consumerFactoryName and
        // records are delivered singly.
        return """
            |@org.springframework.context.annotation.Bean
            |fun ${listenerFactoryName}(${consumerFactoryName}: ${consumerFactoryType}): org.springframework.kafka.config.KafkaListenerContainerFactory<*> {
            |    val factory = org.springframework.kafka.config.ConcurrentKafkaListenerContainerFactory<${keyQName}, ${valQName}>()
            |    factory.setConsumerFactory(${consumerFactoryName})
            |    factory.setBatchListener(false)
            |    return factory
            |}
            """.trimMargin()
    }
}
