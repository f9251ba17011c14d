/*
 * Checks that KafkaProducersSearch reports KafkaTemplate.send calls as producers, keyed by the
 * literal topic name. The first test uses a source stub of the template. The second compiles the
 * template with -g only, packs the class file into a jar in a throwaway local Maven repository and
 * points the project's pom at it, so the template comes from a library. findProducers runs inside
 * a read action, and its results are mapped to topic names. tearDown clears maven.repo.local so
 * that the repository path set by the second test does not reach later tests.
 */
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
import java.nio.file.Files
import java.nio.file.Path
import java.util.jar.JarEntry
import java.util.jar.JarOutputStream
import javax.tools.ToolProvider
import kotlin.test.assertEquals

class KafkaProducersSearchTest {
    private val host = ExampleHost()

    @AfterEach
    fun tearDown() {
        Disposer.dispose(host)
        System.clearProperty("maven.repo.local")
    }

    @Test
    fun `kafkaTemplate send calls are found as producers of their topics`(@TempDir folder: Path) {
        // Both send overloads take the topic as their first parameter, so the search has to accept
        // the two-argument and the three-argument calls below.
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
        // The results are sorted because the order of the search is not part of the expectation.
        // One call goes through the plain field and the other through this.kafkaTemplate, and both
        // must count.
        assertEquals(listOf("cancellations", "orders"), producers.sortedBy { it })
    }

    @Test
    fun `a library KafkaTemplate whose class file names its parameters only in the local variable table`(@TempDir folder: Path, @TempDir repository: Path) {
        // spring-kafka's jar is compiled with -g and without -parameters
        val source = repository.write("src/org/springframework/kafka/core/KafkaTemplate.java", """
            package org.springframework.kafka.core;
            public class KafkaTemplate<K, V> {
                public Object send(String topic, V data) { return null; }
                public Object send(Object record) { return null; }
            }
        """)
        // "-g" writes the local variable table, and without -parameters no parameter names are
        // kept elsewhere, so the name topic is available only from that debug table. null streams
        // mean the compiler uses the standard input, output and error streams.
        ToolProvider.getSystemJavaCompiler().run(null, null, null, "-g", "-d", repository.resolve("classes").toString(), source.toString())
        // Makes Maven resolve artifacts from the temp repository, so the dependency declared in
        // pom.xml below is found as the jar written here.
        System.setProperty("maven.repo.local", repository.toString())
        // The directory follows the Maven layout of group path, artifact and version, and it
        // matches the coordinates used in both poms.
        val dir = repository.resolve("org/springframework/kafka/spring-kafka/3.1.0")
        dir.write("spring-kafka-3.1.0.pom", "<project><modelVersion>4.0.0</modelVersion><groupId>org.springframework.kafka</groupId><artifactId>spring-kafka</artifactId><version>3.1.0</version></project>")
        JarOutputStream(Files.newOutputStream(dir.resolve("spring-kafka-3.1.0.jar"))).use { jar ->
            jar.putNextEntry(JarEntry("org/springframework/kafka/core/KafkaTemplate.class"))
            jar.write(Files.readAllBytes(repository.resolve("classes/org/springframework/kafka/core/KafkaTemplate.class")))
        }
        folder.write("pom.xml", "<project><modelVersion>4.0.0</modelVersion><groupId>com.example</groupId><artifactId>shop</artifactId><version>1</version>" +
            "<dependencies><dependency><groupId>org.springframework.kafka</groupId><artifactId>spring-kafka</artifactId><version>3.1.0</version></dependency></dependencies></project>")
        folder.write("src/main/java/shop/OrderEvents.java", """
            package shop;
            import org.springframework.kafka.core.KafkaTemplate;
            public class OrderEvents {
                private KafkaTemplate<String, String> kafkaTemplate;
                void placed(String id) { kafkaTemplate.send("orders", id); }
                void audited(Object record) { kafkaTemplate.send(record); }
            }
        """)
        val project = host.openProject(folder)

        val producers = runReadAction {
            KafkaProducersSearch.getInstance(project).findProducers(GlobalSearchScope.projectScope(project)).map { it.topicName }.toList()
        }
        // Only "orders" is expected, because send(Object record) has no topic argument and the
        // audited call must yield no producer.
        assertEquals(listOf("orders"), producers)
    }
}
