package com.telsaria.ampsbb.kafka

import com.intellij.openapi.application.ReadAction
import com.intellij.openapi.util.Disposer
import com.intellij.psi.search.GlobalSearchScope
import com.telsaria.ampjpb.write
import com.telsaria.ampsbb.kafka.serialization.wizard.SerializationViewDataProvider
import example.ExampleHost
import org.junit.jupiter.api.AfterEach
import org.junit.jupiter.api.Test
import org.junit.jupiter.api.io.TempDir
import java.nio.file.Path
import kotlin.test.assertEquals

class KafkaSerializationTest {
    private val host = ExampleHost()

    @AfterEach
    fun tearDown() = Disposer.dispose(host)

    @Test
    fun `the serialization wizard offers the JSON serializer first for Byte, which Kafka has no serializer of its own for`(@TempDir folder: Path) {
        folder.write("src/main/java/org/apache/kafka/common/serialization/Serializer.java",
            "package org.apache.kafka.common.serialization;\npublic interface Serializer<T> {}")
        folder.write("src/main/java/org/springframework/kafka/support/serializer/DelegatingSerializer.java",
            "package org.springframework.kafka.support.serializer;\npublic class DelegatingSerializer implements org.apache.kafka.common.serialization.Serializer<Object> {}")
        folder.write("src/main/java/org/springframework/kafka/support/serializer/JsonSerializer.java",
            "package org.springframework.kafka.support.serializer;\npublic class JsonSerializer implements org.apache.kafka.common.serialization.Serializer<Object> {}")
        val project = host.openProject(folder)
        val serializers = ReadAction.compute<List<String?>, Throwable> {
            SerializationViewDataProvider.Serializers(project, GlobalSearchScope.allScope(project), "com.example")
                .findSerializationClassesForType("java.lang.Byte").map { it.qualifiedName }
        }
        assertEquals("org.springframework.kafka.support.serializer.JsonSerializer", serializers.firstOrNull(), "$serializers")
    }
}
