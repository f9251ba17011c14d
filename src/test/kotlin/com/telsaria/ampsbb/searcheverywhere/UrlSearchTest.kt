/*
 * Checks that the Go to URL action is registered and that its Search Everywhere contributor finds
 * endpoints by a fragment of their URL. The test writes stubs of the Spring web types and a
 * controller with two GET mappings, then opens the project. It fetches the action by id and builds
 * a contributor from the one matching factory, using an event that carries only the project.
 * Finally it collects the URLs fetched for "orders".
 */
package com.telsaria.ampsbb.searcheverywhere

import com.intellij.ide.actions.searcheverywhere.SearchEverywhereContributor
import com.intellij.openapi.actionSystem.ActionManager
import com.intellij.openapi.actionSystem.AnActionEvent
import com.intellij.openapi.actionSystem.CommonDataKeys
import com.intellij.openapi.actionSystem.DataContext
import com.intellij.openapi.progress.EmptyProgressIndicator
import com.intellij.openapi.util.Disposer
import example.ExampleHost
import org.junit.jupiter.api.AfterEach
import org.junit.jupiter.api.Test
import org.junit.jupiter.api.io.TempDir
import java.nio.file.Files
import java.nio.file.Path
import kotlin.test.assertEquals
import kotlin.test.assertIs

class UrlSearchTest {
    private val host = ExampleHost()

    @AfterEach
    fun tearDown() = Disposer.dispose(host)

    @Test
    fun `Go to URL is registered at startup and its search finds the project's endpoints by a part of their URL`(@TempDir folder: Path) {
        Files.writeString(folder.resolve("pom.xml"), "<project/>")
        val java = folder.resolve("src/main/java")
        // The stubs reproduce Spring's meta-annotation chain RestController, Controller,
        // Component, so ShopController is marked as a controller through the same chain as with
        // Spring itself.
        mapOf(
            "org/springframework/web/WebApplicationInitializer.java" to "package org.springframework.web;\npublic interface WebApplicationInitializer {}\n",
            "org/springframework/stereotype/Component.java" to "package org.springframework.stereotype;\npublic @interface Component {}\n",
            "org/springframework/stereotype/Controller.java" to "package org.springframework.stereotype;\n@Component\npublic @interface Controller {}\n",
            "org/springframework/web/bind/annotation/RestController.java" to
                "package org.springframework.web.bind.annotation;\n@org.springframework.stereotype.Controller\npublic @interface RestController {}\n",
            "org/springframework/web/bind/annotation/GetMapping.java" to
                "package org.springframework.web.bind.annotation;\npublic @interface GetMapping {\n    String[] value() default {};\n}\n",
            "com/example/ShopController.java" to "package com.example;\nimport org.springframework.web.bind.annotation.*;\n@RestController\n" +
                "public class ShopController {\n    @GetMapping(\"/api/orders/{id}\")\n    public String order() {\n        return \"\";\n    }\n\n" +
                "    @GetMapping(\"/api/customers\")\n    public String customers() {\n        return \"\";\n    }\n}\n",
        ).forEach { (path, text) -> Files.writeString(java.resolve(path).also { Files.createDirectories(it.parent) }, text) }
        val project = host.openProject(folder)

        assertIs<UrlSearchEverywhereAction>(ActionManager.getInstance().getAction("GotoUrlAction"))
        // single() fails if the factory is not registered or is registered more than once.
        val factory = SearchEverywhereContributor.EP_NAME.extensionList.filterIsInstance<UrlSearchEverywhereContributorFactory>().single()
        // The data context answers only for PROJECT and returns null for every other key, so the
        // contributor is built from the project alone.
        val event = AnActionEvent.createFromDataContext("test", null, DataContext { if (CommonDataKeys.PROJECT.`is`(it)) project else null })
        val contributor = factory.createContributor(event)
        val found = mutableListOf<String>()
        // Returning true from the processor lets fetching continue. "orders" matches only the
        // first mapping, and the reported URL keeps its {id} path variable as written.
        contributor.fetchElements("orders", EmptyProgressIndicator()) { found += it.url; true }
        assertEquals(listOf("/api/orders/{id}"), found)
    }
}
