/*
 * Checks that ControllerParser reads @RequestParam defaults from the parameters of a controller
 * method. The test writes a RequestParam stub whose defaultValue default is Spring's no-default
 * marker. Next to it is a controller method with one optional parameter that has no default and
 * one parameter with defaultValue "0". Inside a read action the test finds the class, parses the
 * method's parameters and maps each name to its default.
 */
package com.telsaria.ampsbb.model.spring.controller

import com.intellij.openapi.application.ReadAction
import com.intellij.openapi.util.Disposer
import com.intellij.openapi.vfs.LocalFileSystem
import com.intellij.psi.PsiClass
import com.intellij.psi.PsiManager
import example.ExampleHost
import org.junit.jupiter.api.AfterEach
import org.junit.jupiter.api.Test
import org.junit.jupiter.api.io.TempDir
import java.nio.file.Files
import java.nio.file.Path
import kotlin.test.assertEquals

class RequestParamDefaultTest {
    private val host = ExampleHost()

    @AfterEach
    fun tearDown() = Disposer.dispose(host)

    @Test
    fun `an optional request param without a default gets an empty value, not Spring's no-default marker`(@TempDir folder: Path) {
        val java = folder.resolve("src/main/java")
        // createDirectories returns the directory it ensured exists, so resolve gives the path of
        // the annotation file inside it.
        Files.createDirectories(java.resolve("org/springframework/web/bind/annotation")).resolve("RequestParam.java").let {
            // as spring-web declares it: the default is its "no default" marker (ValueConstants.DEFAULT_NONE)
            Files.writeString(it, "package org.springframework.web.bind.annotation;\npublic @interface RequestParam {\n" +
                "    String value() default \"\";\n    boolean required() default true;\n" +
                "    String defaultValue() default \"\\n\\t\\t\\n\\t\\t\\n\\uE000\\uE001\\uE002\\n\\t\\t\\t\\t\\n\";\n}\n")
        }
        val controller = Files.createDirectories(java.resolve("com/example")).resolve("OrderController.java")
        Files.writeString(controller, "package com.example;\nimport org.springframework.web.bind.annotation.RequestParam;\n" +
            "public class OrderController {\n    public String list(@RequestParam(required = false) String status, @RequestParam(defaultValue = \"0\") int page) { return status; }\n}\n")
        val project = host.openProject(folder)
        val defaults = ReadAction.compute<Map<String, String>, RuntimeException> {
            // Takes the one top-level PsiClass among the file's children; the filter drops the
            // package and import statements.
            val psiClass = PsiManager.getInstance(project).findFile(LocalFileSystem.getInstance().findFileByNioFile(controller)!!)!!.children.filterIsInstance<PsiClass>().single()
            // The cast throws if the parser returns any EndpointParam kind other than RequestParam
            // for these parameters.
            ControllerParser.getInstance(project).loadEndpointParameters(psiClass.findMethodsByName("list", false).single())
                .associate { it.name to (it as EndpointParam.RequestParam).defaultValue }
        }
        // "page" keeps its explicit "0". "status" has required=false and no defaultValue, so it
        // falls back to the marker default, and that must be reported as an empty string.
        assertEquals(mapOf("status" to "", "page" to "0"), defaults)
    }
}
