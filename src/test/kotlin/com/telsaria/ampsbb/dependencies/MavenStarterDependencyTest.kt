/*
 * Opens a Maven project whose pom declares spring-boot-starter-web as a dependency and lists
 * spring-boot-starter-data-mongodb only under dependencyManagement. It then checks that only the
 * first counts as declared on the module. Both hasDeclaredDependency and the build-system module's
 * declared list are tested.
 */
package com.telsaria.ampsbb.dependencies

import com.intellij.openapi.module.ModuleManager
import com.intellij.openapi.util.Disposer
import com.telsaria.ampsbb.model.dependency.BuildSystemModuleProvider
import com.telsaria.ampsbb.model.dependency.CandidateDependency
import com.telsaria.ampsbb.model.dependency.CandidateDependencyScope
import com.telsaria.ampsbb.model.dependency.hasDeclaredDependency
import example.ExampleHost
import org.junit.jupiter.api.AfterEach
import org.junit.jupiter.api.Test
import org.junit.jupiter.api.io.TempDir
import java.nio.file.Files
import java.nio.file.Path
import kotlin.test.assertEquals
import kotlin.test.assertFalse
import kotlin.test.assertTrue

class MavenStarterDependencyTest {
    private val host = ExampleHost()

    @AfterEach
    fun tearDown() = Disposer.dispose(host)

    @Test
    fun `a starter declared in pom xml is found on the module, one only in dependencyManagement is not`(@TempDir folder: Path) {
        // The managed entry carries a version; the real dependency has neither a version nor a
        // scope, and Maven treats a missing scope as compile.
        Files.writeString(
            folder.resolve("pom.xml"), """
            <project>
              <modelVersion>4.0.0</modelVersion>
              <groupId>com.example</groupId><artifactId>shop</artifactId><version>1.0</version>
              <dependencyManagement><dependencies>
                <dependency><groupId>org.springframework.boot</groupId><artifactId>spring-boot-starter-data-mongodb</artifactId><version>3.3.0</version></dependency>
              </dependencies></dependencyManagement>
              <dependencies>
                <dependency><groupId>org.springframework.boot</groupId><artifactId>spring-boot-starter-web</artifactId></dependency>
              </dependencies>
            </project>
            """.trimIndent()
        )
        val project = host.openProject(folder)
        val module = ModuleManager.getInstance(project).modules.single()

        // Every candidate is a compile-scope Spring Boot starter, which matches the web
        // dependency's default scope.
        fun starter(name: String) = CandidateDependency("org.springframework.boot", name, CandidateDependencyScope.COMPILE)
        assertTrue(module.hasDeclaredDependency(starter("spring-boot-starter-web")))
        // A dependencyManagement entry only pins a version, so it must not count as declared.
        assertFalse(module.hasDeclaredDependency(starter("spring-boot-starter-data-mongodb")))
        // !! fails if the module is not seen as a build-system module; the list must hold the web
        // starter alone, so managed entries are not listed either.
        assertEquals(listOf("spring-boot-starter-web"), BuildSystemModuleProvider.getBuildSystemModule(module)!!.declaredDependencies.map { it.artifactId })
    }
}
