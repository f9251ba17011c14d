/*
 * Builds a throwaway local Maven repository and checks that Maven and Gradle projects opened over
 * it get their Spring Boot version, library entries and build-system model from it. Before each
 * test, the repository gets three poms and their jars: a BOM that holds versions, a parent whose
 * own parent is that BOM, and a starter that depends on two artifacts. Only one of the jars holds
 * a compiled SpringBootApplication annotation. The tests open a project and read its modules,
 * order entries and resolved dependencies; the Gradle test also adds a dependency through
 * DependencyUtils and waits for the refresh. The maven.repo.local property is set before each test
 * and cleared after it, so it never carries over to the next test.
 */
package com.telsaria.ampsbb.service

import com.intellij.openapi.application.ReadAction
import com.intellij.openapi.module.ModuleManager
import com.intellij.openapi.roots.LibraryOrderEntry
import com.intellij.openapi.roots.ModuleRootManager
import com.intellij.openapi.util.Disposer
import com.telsaria.ampjpb.util.HProjectUtils
import com.telsaria.ampsbb.model.dependency.BuildSystemModuleProvider
import com.telsaria.ampsbb.structure.ModuleProvider
import com.telsaria.ampsbb.util.DependencyUtils
import example.ExampleHost
import org.junit.jupiter.api.AfterEach
import org.junit.jupiter.api.BeforeEach
import org.junit.jupiter.api.Test
import org.junit.jupiter.api.io.TempDir
import org.objectweb.asm.ClassWriter
import org.objectweb.asm.Opcodes
import java.nio.file.Files
import java.nio.file.Path
import java.util.concurrent.CountDownLatch
import java.util.concurrent.TimeUnit
import java.util.jar.JarEntry
import java.util.jar.JarOutputStream
import kotlin.test.assertEquals
import kotlin.test.assertTrue

/** A project's libraries come from its build and the local repository: Spring Boot is seen from its jars. */
class SpringBootLibrariesTest {
    private val host = ExampleHost()

    @TempDir
    lateinit var repository: Path

    /** A local repository with a Spring Boot parent, its BOM and a starter whose jars hold @SpringBootApplication. */
    @BeforeEach
    fun repository() {
        // The property points the build import at the temporary repository; it is set here, before
        // any project is opened.
        System.setProperty("maven.repo.local", repository.toString())
        // The BOM pins all three artifacts to the spring-boot.version property, so a starter
        // dependency declared without a version resolves to 3.3.5.
        pom("spring-boot-dependencies", "<packaging>pom</packaging><properties><spring-boot.version>3.3.5</spring-boot.version></properties>" +
            "<dependencyManagement><dependencies>" +
            listOf("spring-boot", "spring-boot-autoconfigure", "spring-boot-starter").joinToString("") {
                "<dependency><groupId>org.springframework.boot</groupId><artifactId>$it</artifactId><version>\${spring-boot.version}</version></dependency>"
            } + "</dependencies></dependencyManagement>")
        // The parent's own parent is the BOM, so a project whose parent is
        // spring-boot-starter-parent inherits the BOM's dependency management.
        pom("spring-boot-starter-parent", "<parent><groupId>org.springframework.boot</groupId><artifactId>spring-boot-dependencies</artifactId>" +
            "<version>3.3.5</version></parent><packaging>pom</packaging>")
        // Depending on the starter brings in spring-boot and spring-boot-autoconfigure as
        // transitive dependencies.
        pom("spring-boot-starter", "<dependencies>" +
            "<dependency><groupId>org.springframework.boot</groupId><artifactId>spring-boot</artifactId><version>3.3.5</version></dependency>" +
            "<dependency><groupId>org.springframework.boot</groupId><artifactId>spring-boot-autoconfigure</artifactId><version>3.3.5</version></dependency>" +
            "</dependencies>")
        // With a null annotation the jar has no entries, but the file still exists, so the
        // artifact counts as downloaded.
        jar("spring-boot-starter", null)
        jar("spring-boot", null)
        // Only this jar holds the annotation class.
        jar("spring-boot-autoconfigure", "org/springframework/boot/autoconfigure/SpringBootApplication")
    }

    @AfterEach
    fun tearDown() {
        Disposer.dispose(host)
        System.clearProperty("maven.repo.local")
    }

    /**
     * All artifacts share one group path and the version 3.3.5; createDirectories does nothing
     * when the directory already exists, so pom and jar can be written for one artifact in either
     * order.
     */
    private fun dir(artifactId: String): Path =
        Files.createDirectories(repository.resolve("org/springframework/boot/$artifactId/3.3.5"))

    /**
     * The file is named artifactId-3.3.5.pom, and body is wrapped in the artifact's project
     * coordinates.
     */
    private fun pom(artifactId: String, body: String) = Files.writeString(dir(artifactId).resolve("$artifactId-3.3.5.pom"),
        "<project><modelVersion>4.0.0</modelVersion><groupId>org.springframework.boot</groupId>" +
            "<artifactId>$artifactId</artifactId><version>3.3.5</version>$body</project>")

    private fun jar(artifactId: String, annotation: String?) {
        // use closes the stream and so finishes the jar, also on the early return taken for a null
        // annotation.
        JarOutputStream(Files.newOutputStream(dir(artifactId).resolve("$artifactId-3.3.5.jar"))).use { jar ->
            if (annotation == null) return@use
            // Flags of 0 make ASM compute no frames or stack sizes, which the class does not need
            // because it has no methods.
            val writer = ClassWriter(0)
            // The class file describes an annotation type: a public abstract interface with the
            // annotation flag, extending Object and implementing java.lang.annotation.Annotation;
            // annotation is the internal name, with slashes.
            writer.visit(Opcodes.V17, Opcodes.ACC_PUBLIC or Opcodes.ACC_ANNOTATION or Opcodes.ACC_INTERFACE or Opcodes.ACC_ABSTRACT,
                annotation, null, "java/lang/Object", arrayOf("java/lang/annotation/Annotation"))
            writer.visitEnd()
            // The entry name is the internal name plus .class, so the class sits under its package
            // path inside the jar.
            jar.putNextEntry(JarEntry("$annotation.class"))
            jar.write(writer.toByteArray())
        }
    }

    @Test
    fun `a spring-boot-starter-parent project is a Spring Boot project of the parent's version`(@TempDir folder: Path) {
        // The empty relativePath makes the parent come from the repository. The starter has no
        // version of its own and must take it from the BOM, while not-downloaded has no files in
        // the repository at all.
        Files.writeString(folder.resolve("pom.xml"), """
            <project>
              <modelVersion>4.0.0</modelVersion>
              <parent><groupId>org.springframework.boot</groupId><artifactId>spring-boot-starter-parent</artifactId><version>3.3.5</version><relativePath/></parent>
              <groupId>com.example</groupId><artifactId>shop</artifactId><version>1.0</version>
              <dependencies>
                <dependency><groupId>org.springframework.boot</groupId><artifactId>spring-boot-starter</artifactId></dependency>
                <dependency><groupId>org.example</groupId><artifactId>not-downloaded</artifactId><version>1.0</version></dependency>
              </dependencies>
            </project>
            """.trimIndent())
        Files.createDirectories(folder.resolve("src/main/java"))
        val project = host.openProject(folder)
        // single fails unless the import yields exactly one module.
        val module = ModuleManager.getInstance(project).modules.single()

        assertEquals("3.3.5", SpringBootVersionService.getInstance(project).bootVersion()?.toString())
        // isSpringBootProject is run inside a read action.
        assertTrue(ReadAction.compute<Boolean, RuntimeException> { HProjectUtils.isSpringBootProject(project, module) })
        // Resolved dependencies list the declared ones first, in order, including the missing
        // not-downloaded, and then the transitive ones.
        assertEquals(
            listOf("spring-boot-starter:3.3.5", "not-downloaded:1.0", "spring-boot:3.3.5", "spring-boot-autoconfigure:3.3.5"),
            BuildSystemModuleProvider.getBuildSystemModule(module)!!.resolvedDependencies.map { "${it.artifactId}:${it.version}" })
        // not-downloaded resolves but gets no library entry; the entries are named in the form
        // Maven: group:artifact:version.
        assertEquals(
            listOf("Maven: org.springframework.boot:spring-boot-starter:3.3.5", "Maven: org.springframework.boot:spring-boot:3.3.5",
                "Maven: org.springframework.boot:spring-boot-autoconfigure:3.3.5"),
            ModuleRootManager.getInstance(module).orderEntries.filterIsInstance<LibraryOrderEntry>().map { it.libraryName })
    }

    @Test
    fun `a Gradle project is imported as source-set modules, with the BOM's versions and a build system that adds dependencies`(@TempDir folder: Path) {
        Files.writeString(folder.resolve("settings.gradle"), "rootProject.name = 'shop'\n")
        // The starter is declared without a version, yet 3.3.5 is expected for it below.
        Files.writeString(folder.resolve("build.gradle"), """
            plugins {
                id 'java'
                id 'org.springframework.boot' version '3.3.5'
                id 'io.spring.dependency-management' version '1.1.6'
            }
            dependencies {
                implementation 'org.springframework.boot:spring-boot-starter'
            }
            """.trimIndent())
        Files.createDirectories(folder.resolve("src/main/java"))
        val project = host.openProject(folder)
        val modules = ModuleManager.getInstance(project)

        // The import yields the root module plus one module per source set, each named
        // project.sourceSet.
        assertEquals(listOf("shop", "shop.main", "shop.test"), modules.modules.map { it.name })
        // Only the main source set counts as a production module.
        assertEquals(listOf("shop.main"), ModuleProvider.getInstance(project).productionModules.map { it.name })
        assertEquals("3.3.5", SpringBootVersionService.getInstance(project).bootVersion()?.toString())
        // The libraries attach to shop.main with the Gradle: prefix, and the transitive artifacts
        // follow the starter.
        assertEquals(
            listOf("Gradle: org.springframework.boot:spring-boot-starter:3.3.5", "Gradle: org.springframework.boot:spring-boot:3.3.5",
                "Gradle: org.springframework.boot:spring-boot-autoconfigure:3.3.5"),
            ModuleRootManager.getInstance(modules.findModuleByName("shop.main")!!).orderEntries.filterIsInstance<LibraryOrderEntry>().map { it.libraryName })

        // the plug-in's startup activity refreshes the Gradle project; its data service binds the build file
        val root = modules.findModuleByName("shop")!!
        // The build system is bound later, so the test polls every 100 ms for up to 20 seconds; if
        // it is still missing at the deadline, the !! below throws.
        val deadline = System.currentTimeMillis() + 20_000
        while (BuildSystemModuleProvider.getBuildSystemModule(root) == null && System.currentTimeMillis() < deadline) Thread.sleep(100)
        val buildSystem = BuildSystemModuleProvider.getBuildSystemModule(root)!!
        // Unlike in the Maven test there is no undownloaded dependency, so the list holds only the
        // starter and its two transitive artifacts.
        assertEquals(listOf("spring-boot-starter:3.3.5", "spring-boot:3.3.5", "spring-boot-autoconfigure:3.3.5"),
            buildSystem.resolvedDependencies.map { "${it.artifactId}:${it.version}" })

        // The refresh callback releases the latch, which lets the test wait for the asynchronous
        // change to finish.
        val refreshed = CountDownLatch(1)
        // The change is made on the mutated build system with withCommit set, and the test then
        // expects it in build.gradle.
        DependencyUtils.getInstance(buildSystem.mutate()).apply {
            withCommit = true
            onRefreshAction = { refreshed.countDown() }
        }.addValidationDependency()
        // await returns false if no refresh came within 20 seconds, and that fails the test.
        assertTrue(refreshed.await(20, TimeUnit.SECONDS))
        // The validation starter is expected as an implementation line with no version.
        assertTrue("implementation 'org.springframework.boot:spring-boot-starter-validation'" in Files.readString(folder.resolve("build.gradle")))
    }
}
