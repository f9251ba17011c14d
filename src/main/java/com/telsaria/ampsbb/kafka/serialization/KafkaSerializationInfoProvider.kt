/*
 * Builds the default list of Kafka serialization pairs: ten simple JDK and Kafka types, then
 * byte[], then java.lang.Object for JSON. Each type is resolved against the given project and
 * scope. Simple types and byte[] map to classes in the Kafka serialization package, named from a
 * short type name. The JSON entry's Spring class names depend on whether the project uses Spring
 * Boot 4. The resulting list keeps that order, with JSON last.
 */
package com.telsaria.ampsbb.kafka.serialization

import com.telsaria.ampsbb.util.SpringUtil
import com.intellij.openapi.project.Project
import com.intellij.psi.PsiManager
import com.intellij.psi.PsiType
import com.intellij.psi.PsiTypes
import com.intellij.psi.search.GlobalSearchScope

class KafkaSerializationInfoProvider(
    private val project: Project,
    private val resolveScope: GlobalSearchScope
) {

    companion object {
        private const val SERIALIZATION_BASE_PACKAGE = "org.apache.kafka.common.serialization"

        /**
         * Each name is resolved in resolveScope, and its presentable text becomes the class
         * prefix, e.g. java.lang.Integer gives IntegerSerializer and IntegerDeserializer.
         */
        private val simpleTypes = listOf(
            "java.lang.String",
            "java.util.UUID",
            "java.lang.Void",
            "java.lang.Short",
            "java.lang.Integer",
            "java.lang.Long",
            "java.lang.Float",
            "java.lang.Double",
            "org.apache.kafka.common.utils.Bytes",
            "java.nio.ByteBuffer"
        )
    }

    private fun kafkaSerializationClass(simpleName: String) = "${SERIALIZATION_BASE_PACKAGE}.${simpleName}Serializer"

    fun getDefaultSerializersInfoList(): List<KafkaTypeSerializationInfo> {

        val simpleTypesSequence = simpleTypes.asSequence()
            .map { PsiType.getTypeByName(it, project, resolveScope) }
            .map { createKafkaTypeSerializationInfo(it) }

        // The presentable text of byte[] is not a usable prefix, so "ByteArray" is passed
        // explicitly, giving ByteArraySerializer and ByteArrayDeserializer.
        val byteArrayTypeSequence = sequenceOf(PsiTypes.byteType().createArrayType())
            .map { createKafkaTypeSerializationInfo(it, "ByteArray") }

        // Boot 4 selects the Jackson-prefixed JSON classes; otherwise the plain JsonSerializer and
        // JsonDeserializer names are used.
        val isBoot4 = SpringUtil.isBoot4(project)
        val jsonSequence = sequenceOf(
            KafkaTypeSerializationInfo(
                handledPsiType = PsiType.getJavaLangObject(PsiManager.getInstance(project), resolveScope),
                serializerClass = if (isBoot4) {
                    "org.springframework.kafka.support.serializer.JacksonJsonSerializer"
                } else {
                    "org.springframework.kafka.support.serializer.JsonSerializer"
                },
                deserializerClass = if (isBoot4) {
                    "org.springframework.kafka.support.serializer.JacksonJsonDeserializer"
                } else {
                    "org.springframework.kafka.support.serializer.JsonDeserializer"
                }
            )
        )

        return sequenceOf(simpleTypesSequence, byteArrayTypeSequence, jsonSequence)
            .flatten()
            .toList()
    }

    /**
     * The deserializer name is built inline from the same package and prefix that
     * kafkaSerializationClass uses for the serializer.
     */
    private fun createKafkaTypeSerializationInfo(psiType: PsiType, typeSimpleName: String = psiType.presentableText) = KafkaTypeSerializationInfo(
        psiType,
        kafkaSerializationClass(typeSimpleName),
        "${SERIALIZATION_BASE_PACKAGE}.${typeSimpleName}Deserializer"
    )
}
