/*
 * Holds one handled type with the fully qualified names of its Kafka serializer and deserializer
 * classes.
 */
package com.telsaria.ampsbb.kafka.serialization

import com.intellij.psi.PsiType

data class KafkaTypeSerializationInfo(
    val handledPsiType: PsiType,
    val serializerClass: String,
    val deserializerClass: String
)
