/*
 * Checks that KafkaConsumersSearch finds the methods that consume Kafka topics in a temporary Java
 * project and reports the topics of each one. Each test writes minimal annotation stubs under the
 * spring-kafka and spring-cloud-stream package names, plus consumer classes, into src/main/java.
 * It then opens the folder through ExampleHost and queries the search over the project scope. A
 * new host is created for each test instance and disposed after each test, so every test opens its
 * own project.
 */
package com.telsaria.ampsbb.kafka

import com.intellij.openapi.util.Disposer
import com.intellij.psi.search.GlobalSearchScope
import com.telsaria.ampsbb.kafka.consumer.KafkaConsumersSearch
import example.ExampleHost
import org.junit.jupiter.api.AfterEach
import org.junit.jupiter.api.Test
import org.junit.jupiter.api.io.TempDir
import java.nio.file.Files
import java.nio.file.Path
import kotlin.test.assertEquals

class KafkaConsumersSearchTest {
    private val host = ExampleHost()

    @AfterEach
    fun tearDown() = Disposer.dispose(host)

    /**
     * Writes the text under src/main/java of the temp folder and creates any missing parent
     * directories; trimIndent strips the raw-string margin, and the appended newline makes each
     * file end with a line break.
     */
    private fun write(folder: Path, path: String, text: String) {
        val file = folder.resolve("src/main/java").resolve(path)
        Files.createDirectories(file.parent)
        Files.writeString(file, text.trimIndent() + "\n")
    }

    @Test
    fun `Kafka consumers are found with their topics - listed, defaulted, or taken from the class of a handler`(@TempDir folder: Path) {
        // The stub gives topics() an empty default, so a bare @KafkaListener lists no topics and
        // the search has to supply DEFAULT_TOPIC for it.
        write(folder, "org/springframework/kafka/annotation/KafkaListener.java",
            "package org.springframework.kafka.annotation; public @interface KafkaListener { String[] topics() default {}; }")
        write(folder, "org/springframework/kafka/annotation/KafkaHandler.java",
            "package org.springframework.kafka.annotation; public @interface KafkaHandler { }")
        write(folder, "shop/Consumers.java", """
            package shop;
            import org.springframework.kafka.annotation.KafkaListener;
            public class Consumers {
                @KafkaListener(topics = {"orders", "payments"})
                public void onOrder(String message) { }
                @KafkaListener
                public void onAnything(String message) { }
            }
        """)
        // Here the topic sits on the class, not the method: onAudit carries only @KafkaHandler, so
        // its "audit" topic can come only from the annotation on its enclosing class.
        write(folder, "shop/AuditHandler.java", """
            package shop;
            import org.springframework.kafka.annotation.KafkaHandler;
            import org.springframework.kafka.annotation.KafkaListener;
            @KafkaListener(topics = "audit")
            public class AuditHandler {
                @KafkaHandler
                public void onAudit(String message) { }
            }
        """)
        val project = host.openProject(folder)

        val consumers = KafkaConsumersSearch.getInstance(project).findConsumers(project, GlobalSearchScope.projectScope(project))
        // Results are keyed by method name: onOrder keeps both listed topics in their written
        // order, onAnything gets the single default topic, and onAudit takes "audit" from its
        // class. associate would collapse any duplicate keys, so the distinct method names matter
        // here.
        assertEquals(
            mapOf("onOrder" to listOf("orders", "payments"), "onAnything" to listOf(KafkaConsumersSearch.DEFAULT_TOPIC), "onAudit" to listOf("audit")),
            consumers.associate { it.methodPointer.element!!.name to it.topics }
        )
    }

    @Test
    fun `a stream listener naming its destination as target is listed under that destination`(@TempDir folder: Path) {
        // value and target both default to an empty string, so "shipments" can only be found by
        // reading target.
        write(folder, "org/springframework/cloud/stream/annotation/StreamListener.java", """
            package org.springframework.cloud.stream.annotation;
            public @interface StreamListener { String value() default ""; String target() default ""; }
        """)
        write(folder, "shop/Streams.java", """
            package shop;
            import org.springframework.cloud.stream.annotation.StreamListener;
            public class Streams {
                @StreamListener(target = "shipments")
                public void onShipment(String message) { }
            }
        """)
        val project = host.openProject(folder)

        // single() fails if the search reports no consumer or more than one, including any
        // reported for the stub annotation itself.
        val consumer = KafkaConsumersSearch.getInstance(project).findConsumers(project, GlobalSearchScope.projectScope(project)).single()
        assertEquals(listOf("shipments"), consumer.topics)
    }
}
