/*
 * Checks that the designer actions gathered for a Spring bean class, and those for its one method,
 * both include a Unit Test action. The test writes Component and Service annotation sources, with
 * Service meta-annotated by Component, and a PriceService class annotated with Service. It then
 * collects both action lists in one read action.
 */
package com.telsaria.ampsbb.test

import com.intellij.openapi.application.ReadAction
import com.intellij.openapi.util.Disposer
import com.intellij.psi.JavaPsiFacade
import com.intellij.psi.search.GlobalSearchScope
import com.telsaria.ampintellij.ui.toolwindow.inspector.item.ActionWithContextWrapper
import com.telsaria.ampintellij.ui.toolwindow.inspector.item.DesignerActionManager
import com.telsaria.ampsbb.test.actions.UnitTestAction
import example.ExampleHost
import org.junit.jupiter.api.AfterEach
import org.junit.jupiter.api.Test
import org.junit.jupiter.api.io.TempDir
import java.nio.file.Files
import java.nio.file.Path
import kotlin.test.assertTrue

class UnitTestActionPlacesTest {
    private val host = ExampleHost()

    @AfterEach
    fun tearDown() = Disposer.dispose(host)

    @Test
    fun `the actions of a bean and of its methods (gutter icon, inspector) offer Unit Test`(@TempDir folder: Path) {
        val sources = folder.resolve("src/main/java")
        Files.createDirectories(sources.resolve("org/springframework/stereotype"))
        Files.writeString(sources.resolve("org/springframework/stereotype/Component.java"), "package org.springframework.stereotype;\n\npublic @interface Component {\n}\n")
        // Service carries Component, so PriceService is a bean only by way of that
        // meta-annotation.
        Files.writeString(sources.resolve("org/springframework/stereotype/Service.java"), "package org.springframework.stereotype;\n\n@Component\npublic @interface Service {\n}\n")
        Files.createDirectories(sources.resolve("demo"))
        Files.writeString(sources.resolve("demo/PriceService.java"), "package demo;\n\n@org.springframework.stereotype.Service\npublic class PriceService {\n    public int price() {\n        return 1;\n    }\n}\n")
        val project = host.openProject(folder)

        // Both lists are built from PSI elements within one read action; the Throwable type lets
        // the block throw any exception.
        val (classActions, methodActions) = ReadAction.compute<Pair<List<*>, List<*>>, Throwable> {
            val bean = JavaPsiFacade.getInstance(project).findClass("demo.PriceService", GlobalSearchScope.projectScope(project))!!
            DesignerActionManager.getAllActions(bean) to DesignerActionManager.getAllActions(bean.methods.single())
        }
        for (actions in listOf(classActions, methodActions)) {
            // The actions come wrapped with their context, so each is unwrapped from
            // ActionWithContextWrapper, other entries are skipped, and the whole list is printed
            // on failure.
            assertTrue(actions.any { (it as? ActionWithContextWrapper)?.action is UnitTestAction }, "actions: $actions")
        }
    }
}
