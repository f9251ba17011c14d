/*
 * Checks two things about @SpringBootTest. First, the strings in its properties attribute are
 * injected as the Properties language, while the strings in its other attributes are not. Second,
 * TestAnnotatedPropertiesFileSource reads a property whose value contains colons. Each test writes
 * annotation stubs and a ShopTests class, opens the project and inspects the class inside a read
 * action.
 */
package com.telsaria.ampsbb.properties

import com.intellij.lang.injection.InjectedLanguageManager
import com.intellij.openapi.application.runReadAction
import com.intellij.openapi.util.Disposer
import com.intellij.psi.JavaPsiFacade
import com.intellij.psi.PsiLiteralExpression
import com.intellij.psi.search.GlobalSearchScope
import com.intellij.psi.util.PsiTreeUtil
import com.telsaria.ampjpb.write
import com.telsaria.ampsbb.test.properties.impl.TestAnnotatedPropertiesFileSource
import example.ExampleHost
import org.junit.jupiter.api.AfterEach
import org.junit.jupiter.api.Test
import org.junit.jupiter.api.io.TempDir
import java.nio.file.Path
import kotlin.test.assertEquals

class TestPropertiesInjectionTest {
    private val host = ExampleHost()

    @AfterEach
    fun tearDown() = Disposer.dispose(host)

    @Test
    fun `the properties of a Spring Boot test are injected as properties, its other strings are not`(@TempDir folder: Path) {
        folder.write("src/main/java/org/springframework/boot/autoconfigure/SpringBootApplication.java",
            "package org.springframework.boot.autoconfigure; public @interface SpringBootApplication { }")
        // args is declared alongside properties so that the test can show a string in args stays
        // plain.
        folder.write("src/main/java/org/springframework/boot/test/context/SpringBootTest.java",
            "package org.springframework.boot.test.context; public @interface SpringBootTest { String[] properties() default {}; String[] args() default {}; }")
        folder.write("src/main/java/shop/ShopTests.java", """
            package shop;
            import org.springframework.boot.test.context.SpringBootTest;
            @SpringBootTest(properties = {"server.port=0", "shop.mode=test"}, args = "--debug=true")
            class ShopTests { }
        """)
        val project = host.openProject(folder)

        val injected = runReadAction {
            val tests = JavaPsiFacade.getInstance(project).findClass("shop.ShopTests", GlobalSearchScope.allScope(project))!!
            // Maps each literal's source text, quotes included, to the list of languages injected
            // into it; a literal with no injection keeps an empty list.
            PsiTreeUtil.findChildrenOfType(tests, PsiLiteralExpression::class.java).associate { literal ->
                val languages = mutableListOf<String>()
                // enumerate calls back once for each injected file. The "languageId:text" form
                // lets the expectation state both the language and that the injected text excludes
                // the quotes.
                InjectedLanguageManager.getInstance(project).enumerate(literal) { file, _ -> languages += file.language.id + ":" + file.text }
                literal.text to languages
            }
        }
        // The args literal maps to an empty list, so only strings of the properties attribute get
        // injected.
        assertEquals(mapOf("\"server.port=0\"" to listOf("Properties:server.port=0"), "\"shop.mode=test\"" to listOf("Properties:shop.mode=test"),
            "\"--debug=true\"" to emptyList<String>()), injected.mapValues { it.value.toList() })
    }

    @Test
    fun `a test property whose value holds a colon is read by its key`(@TempDir folder: Path) {
        folder.write("src/main/java/org/springframework/boot/test/context/SpringBootTest.java",
            "package org.springframework.boot.test.context; public @interface SpringBootTest { String[] properties() default {}; }")
        folder.write("src/main/java/shop/ShopTests.java", """
            package shop;
            @org.springframework.boot.test.context.SpringBootTest(properties = "spring.datasource.url=jdbc:h2:mem:shop")
            class ShopTests { }
        """)
        val project = host.openProject(folder)

        val property = runReadAction {
            val tests = JavaPsiFacade.getInstance(project).findClass("shop.ShopTests", GlobalSearchScope.allScope(project))!!
            // The value contains three colons. The expected pair shows that only the '=' separates
            // the key from the value here.
            TestAnnotatedPropertiesFileSource(tests.annotations.single()).properties.single().let { it.key to it.value }
        }
        assertEquals("spring.datasource.url" to "jdbc:h2:mem:shop", property)
    }
}
