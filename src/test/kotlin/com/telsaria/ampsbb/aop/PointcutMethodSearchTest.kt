/*
 * Checks that the pointcut search over a project scope finds the methods marked @Pointcut in an
 * aspect class and skips its @Before advice. The folder gets an empty pom.xml and minimal Java
 * sources of the Pointcut and Before annotations under their library package, so the annotations
 * resolve by qualified name. It also gets one aspect class with two pointcuts and one advice
 * method.
 */
package com.telsaria.ampsbb.aop

import com.intellij.openapi.util.Disposer
import com.intellij.psi.search.GlobalSearchScope
import com.telsaria.ampsbb.aop.service.PointcutMethodSearch
import example.ExampleHost
import org.junit.jupiter.api.AfterEach
import org.junit.jupiter.api.Test
import org.junit.jupiter.api.io.TempDir
import java.nio.file.Files
import java.nio.file.Path
import kotlin.test.assertEquals

class PointcutMethodSearchTest {
    private val host = ExampleHost()

    @AfterEach
    fun tearDown() = Disposer.dispose(host)

    @Test
    fun `the pointcut methods of an aspect are found, its advice methods are not`(@TempDir folder: Path) {
        Files.writeString(folder.resolve("pom.xml"), "<project/>")
        val java = folder.resolve("src/main/java")
        Files.createDirectories(java.resolve("org/aspectj/lang/annotation"))
        // Each annotation declares only a String value, which is enough for the aspect's usages to
        // compile against.
        Files.writeString(java.resolve("org/aspectj/lang/annotation/Pointcut.java"), "package org.aspectj.lang.annotation;\n\npublic @interface Pointcut { String value(); }\n")
        Files.writeString(java.resolve("org/aspectj/lang/annotation/Before.java"), "package org.aspectj.lang.annotation;\n\npublic @interface Before { String value(); }\n")
        Files.createDirectories(java.resolve("com/example"))
        // services and web carry @Pointcut; start carries @Before and refers to services() by
        // name.
        Files.writeString(
            java.resolve("com/example/TimingAspect.java"), """
            package com.example;

            import org.aspectj.lang.annotation.Before;
            import org.aspectj.lang.annotation.Pointcut;

            public class TimingAspect {
                @Pointcut("execution(* com.example..*Service.*(..))")
                void services() {}

                @Pointcut("within(com.example.web..*)")
                void web() {}

                @Before("services()")
                void start() {}
            }
            """.trimIndent()
        )
        val project = host.openProject(folder)

        val found = PointcutMethodSearch.getInstance(project).searchPointcutMethods(GlobalSearchScope.projectScope(project))
        // Names are sorted, so the order in which the search returns methods does not matter.
        assertEquals(listOf("services", "web"), found.map { it.name }.sorted())
    }
}
