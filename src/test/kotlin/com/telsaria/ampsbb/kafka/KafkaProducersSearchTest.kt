package com.telsaria.ampsbb.kafka

import com.intellij.openapi.application.runReadAction
import com.intellij.openapi.util.Disposer
import com.intellij.psi.search.GlobalSearchScope
import com.telsaria.ampjpb.write
import com.telsaria.ampsbb.kafka.producer.KafkaProducersSearch
import example.ExampleHost
import org.junit.jupiter.api.AfterEach
import org.junit.jupiter.api.Test
import org.junit.jupiter.api.io.TempDir
import java.nio.file.Path
import kotlin.test.assertEquals

class KafkaProducersSearchTest {
    private val host = ExampleHost()

    @AfterEach
    fun tearDown() = Disposer.dispose(host)

    @Test
    fun `kafkaTemplate send calls are found as producers of their topics`(@TempDir folder: Path) {
        folder.write("src/main/java/org/springframework/kafka/core/KafkaTemplate.java", """
            package org.springframework.kafka.core;
            public class KafkaTemplate<K, V> {
                public Object send(String topic, V data) { return null; }
                public Object send(String topic, K key, V data) { return null; }
            }
        """)
        folder.write("src/main/java/shop/OrderEvents.java", """
            package shop;
            import org.springframework.kafka.core.KafkaTemplate;
            public class OrderEvents {
                private KafkaTemplate<String, String> kafkaTemplate;
                void placed(String id) { kafkaTemplate.send("orders", id); }
                void cancelled(String id) { this.kafkaTemplate.send("cancellations", id, "cancelled"); }
            }
        """)
        val project = host.openProject(folder)

        val producers = runReadAction {
            KafkaProducersSearch.getInstance(project).findProducers(GlobalSearchScope.projectScope(project)).map { it.topicName }.toList()
        }
        assertEquals(listOf("cancellations", "orders"), producers.sortedBy { it })
    }
}
