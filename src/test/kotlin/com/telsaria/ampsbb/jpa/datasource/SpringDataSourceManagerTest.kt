/*
 * Checks how SpringDataSourceManager finds data sources declared by a bean method. Minimal
 * DataSource, Configuration, Bean and ConfigurationProperties types are written as sources. A
 * @Bean method in a @Configuration class is bound to the prefix app.orders. Main and test
 * resources both set app.orders.url, and the test expects one data source per file, both tied to
 * the same bean method. The manager is queried inside a read action.
 */
package com.telsaria.ampsbb.jpa.datasource

import com.intellij.openapi.application.runReadAction
import com.intellij.openapi.module.ModuleManager
import com.intellij.openapi.util.Disposer
import com.telsaria.ampjpb.write
import example.ExampleHost
import org.junit.jupiter.api.AfterEach
import org.junit.jupiter.api.Test
import org.junit.jupiter.api.io.TempDir
import java.nio.file.Path
import kotlin.test.assertEquals
import kotlin.test.assertNull

class SpringDataSourceManagerTest {
    private val host = ExampleHost()

    @AfterEach
    fun tearDown() = Disposer.dispose(host)

    @Test
    fun `a DataSource bean method keeps its data sources in main and test properties`(@TempDir folder: Path) {
        folder.write("pom.xml", "<project><modelVersion>4.0.0</modelVersion><groupId>g</groupId><artifactId>a</artifactId><version>1</version></project>")
        folder.write("src/main/java/javax/sql/DataSource.java", "package javax.sql;\npublic interface DataSource {}")
        // Configuration and Bean are written from one template and differ only in the annotation
        // name.
        for (name in listOf("Configuration", "Bean")) folder.write("src/main/java/org/springframework/context/annotation/$name.java",
            "package org.springframework.context.annotation;\npublic @interface $name {}")
        folder.write("src/main/java/org/springframework/boot/context/properties/ConfigurationProperties.java",
            "package org.springframework.boot.context.properties;\npublic @interface ConfigurationProperties { String value() default \"\"; }")
        // The ConfigurationProperties prefix app.orders is what ties the bean method to the
        // app.orders.url keys below.
        folder.write("src/main/java/com/example/DsConfig.java", """
            package com.example;
            @org.springframework.context.annotation.Configuration
            public class DsConfig {
                @org.springframework.context.annotation.Bean
                @org.springframework.boot.context.properties.ConfigurationProperties("app.orders")
                public javax.sql.DataSource ordersDataSource() { return null; }
            }
        """)
        folder.write("src/main/resources/application.properties", "app.orders.url=jdbc:postgresql://localhost:5432/orders")
        // The same key with a different URL, in test resources, must yield a second data source
        // and not override the first.
        folder.write("src/test/resources/application.properties", "app.orders.url=jdbc:h2:mem:orders")
        val project = host.openProject(folder)
        val module = ModuleManager.getInstance(project).modules.single()
        // The manager reads the project's code structure, which needs read access.
        runReadAction {
            val manager = SpringDataSourceManager.getInstance(project)
            // Two entries, one for each properties file. A null beanMethod would show up as null
            // and fail the comparison.
            assertEquals(listOf("ordersDataSource", "ordersDataSource"), manager.collectDataSources(module).map { it.beanMethod?.name })
            // With only this bean method's data sources, no default data source is reported.
            assertNull(manager.defaultDataSource(module))
        }
    }
}
