/*
 * Describes the inputs for declaring KafkaTemplate and producer factory beans: key and value
 * types, their serializers, bean names, producer properties and the Spring Kafka version. Impl
 * holds the raw values and supplies default bean names. withTunedValues wraps any model in a
 * delegate that adapts the names and types to a given owner class. Every member it does not
 * override comes from the original.
 */
package com.telsaria.ampsbb.kafka.producer

import com.telsaria.ampjpb.util.smartPointer
import com.telsaria.ampsbb.kafka.consumer.MethodName
import com.telsaria.ampsbb.kafka.util.ConvertedType
import com.intellij.openapi.util.Version
import com.intellij.psi.PsiClass

interface KafkaTemplateBeanDeclarationModel {
    val keyQName: String
    val valQName: String
    val keySerializerQName: String
    val valSerializerQName: String
    val producerFactoryBeanName: String
    val kafkaTemplateBeanName: String
    val producerProperties: Map<String, String>
    val springKafkaVersion: Version

    fun withTunedValues(ownerClass: PsiClass): KafkaTemplateBeanDeclarationModel {
        val origin = this
        val project = ownerClass.project
        val language = ownerClass.language
        return object : KafkaTemplateBeanDeclarationModel by origin {
            private val pointedOwner by ownerClass.smartPointer()

            /**
             * Computed on first read from the original name, using the tuned valQName and the
             * owner class, so the owner is consulted only at that point.
             */
            override val producerFactoryBeanName: String by lazy {
                MethodName.Impl(origin.producerFactoryBeanName).withClassNamePrefix(valQName).withValidBeanMethod(pointedOwner).value
            }
            override val kafkaTemplateBeanName: String by lazy {
                MethodName.Impl(origin.kafkaTemplateBeanName).withClassNamePrefix(valQName).withValidBeanMethod(pointedOwner).value
            }

            /**
             * Type names are converted for the owner's project and language lazily, on first
             * access.
             */
            override val keyQName: String by lazy(ConvertedType(origin.keyQName, project, language)::convertedType)
            override val valQName: String by lazy(ConvertedType(origin.valQName, project, language)::convertedType)

            // Generic arguments are dropped from serializer class names
            override val keySerializerQName: String = origin.keySerializerQName.substringBefore('<')
            /**
             * For example, "JsonSerializer<Foo>" becomes "JsonSerializer". Unlike the other
             * overrides, both serializer names are computed eagerly when the wrapper is built.
             */
            override val valSerializerQName: String = origin.valSerializerQName.substringBefore('<')
        }
    }

    data class Impl(
        override val springKafkaVersion: Version,
        override val keyQName: String,
        override val valQName: String,
        override val keySerializerQName: String,
        override val valSerializerQName: String,
        override val producerFactoryBeanName: String = "producerFactory",
        override val kafkaTemplateBeanName: String = "kafkaTemplate",
        override val producerProperties: Map<String, String> = emptyMap()
    ) : KafkaTemplateBeanDeclarationModel
}
