/*
 * Checks that a module's Spring Boot application class is found from a main method that calls
 * SpringApplication.run. No SpringBootApplication annotation is present here, and a minimal
 * SpringApplication source gives the call something to resolve to.
 */
package com.telsaria.ampsbb.structure

import com.intellij.openapi.application.runReadAction
import com.intellij.openapi.util.Disposer
import com.telsaria.ampjpb.write
import example.ExampleHost
import org.junit.jupiter.api.AfterEach
import org.junit.jupiter.api.Test
import org.junit.jupiter.api.Timeout
import org.junit.jupiter.api.io.TempDir
import java.nio.file.Path
import kotlin.test.assertEquals

class ModuleProviderTest {
    private val host = ExampleHost()

    @AfterEach
    fun tearDown() = Disposer.dispose(host)

    @Test
    @Timeout(120)
    fun `a module's application class is the one whose main runs SpringApplication`(@TempDir folder: Path) {
        folder.write("src/main/java/org/springframework/boot/SpringApplication.java",
            "package org.springframework.boot; public class SpringApplication { public static Object run(Class<?> source, String... args) { return null; } }")
        folder.write("src/main/java/shop/ShopApp.java", """
            package shop;
            import org.springframework.boot.SpringApplication;
            public class ShopApp {
                public static void main(String[] args) {
                    SpringApplication.run(ShopApp.class, args);
                }
            }
        """)
        val project = host.openProject(folder)

        // The lookup runs in a read action right after the project opens, with no wait before it.
        val modules = runReadAction { ModuleProvider.getInstance(project).getApplicationModulesImmediately() }
        // The class is expected under its simple name ShopApp, not shop.ShopApp.
        assertEquals(listOf("ShopApp"), modules.map { it.springBootClassName })
    }
}
