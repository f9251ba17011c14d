/*
 * Renders Java source text for the two bean methods, using the names, types and property maps that
 * ProducerTemplateBase derives from the declaration model. The factory method builds a map from
 * the Spring Boot properties parameter, adds serializer and producer entries to it and returns a
 * DefaultKafkaProducerFactory. The template method takes that factory as a parameter and wraps it
 * in a KafkaTemplate.
 */
package com.telsaria.ampsbb.kafka.producer

class JavaProducerTemplate(model: KafkaTemplateBeanDeclarationModel) : ProducerTemplateBase(model) {

    override fun createProducerFactoryMethodText(): String {
        val mapName = "producerProperties"
        // Serializer values are class names, and appending ".class" turns each one into a class
        // literal, so StringSerializer becomes StringSerializer.class.
        val javaSerializerProps = serializerProps.mapValues { entry -> entry.value + ".class" }
        // In Kotlin map addition the right-hand map wins, so a producer property with the same key
        // as a serializer entry replaces that entry.
        val mapPutCalls = (javaSerializerProps + producerProperties)
                .map { entry -> "  $mapName.put(${entry.key}, ${entry.value});" }
                .joinToString(separator = "\n")

        return """
        |@org.springframework.context.annotation.Bean
        |$producerFactoryType $producerFactoryBeanName($kafkaProperties $propertiesParamName) {
        |  java.util.Map<String, Object> $mapName = $propertiesParamName.$buildProducerPropertiesExpressionCallTemplate;
        |$mapPutCalls
        |  return new org.springframework.kafka.core.DefaultKafkaProducerFactory<>($mapName);
        |}
        """.trimMargin()
    }

    override fun createKafkaTemplateBeanMethodText(): String {
        return """
        |@org.springframework.context.annotation.Bean
        |$kafkaTemplateType $kafkaTemplateBeanName($producerFactoryType $producerFactoryBeanName) {
        |  return new org.springframework.kafka.core.KafkaTemplate<>($producerFactoryBeanName);
        |}
        """.trimMargin()
    }
}
