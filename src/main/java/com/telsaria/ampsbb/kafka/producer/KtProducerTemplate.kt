/*
 * Generates Kotlin source for two Spring @Bean methods: a producer factory built from
 * KafkaProperties, with serializer classes and extra producer properties put on top, and a
 * KafkaTemplate that takes that factory.
 */
package com.telsaria.ampsbb.kafka.producer

class KtProducerTemplate(model: KafkaTemplateBeanDeclarationModel) : ProducerTemplateBase(model) {

    override fun createProducerFactoryMethodText(): String {
        val propertiesMapName = "producerProperties"
        val serializerPropsTemplates = serializerProps
            // add `::class.java`
            .mapValues { "${it.value}::class.java" }
        // Serializer entries come first, so a producerProperties entry with the same key overrides
        // them. An entry KEY_SERIALIZER_CLASS_CONFIG to StringSerializer becomes "
        // producerProperties[...KEY_SERIALIZER_CLASS_CONFIG] = StringSerializer::class.java".
        val propPutTemplates = (serializerPropsTemplates + producerProperties)
            .map { (propKey, propValTemplate) -> "  $propertiesMapName[$propKey] = $propValTemplate" }
            .joinToString("\n")
        return """
        |@org.springframework.context.annotation.Bean
        |fun $producerFactoryBeanName($propertiesParamName: $kafkaProperties): $producerFactoryType {
        |   val $propertiesMapName = $propertiesParamName.$buildProducerPropertiesExpressionCallTemplate.toMutableMap()
        |$propPutTemplates
        |   return org.springframework.kafka.core.DefaultKafkaProducerFactory($propertiesMapName)
        |}
        """.trimMargin()
    }

    override fun createKafkaTemplateBeanMethodText() = """
        |@org.springframework.context.annotation.Bean
        |fun $kafkaTemplateBeanName($producerFactoryBeanName: $producerFactoryType): $kafkaTemplateType {
        |  return org.springframework.kafka.core.KafkaTemplate($producerFactoryBeanName)
        |}
        """.trimMargin()
}
