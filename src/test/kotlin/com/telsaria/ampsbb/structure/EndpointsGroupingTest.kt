/*
 * Covers the endpoints tree of the Spring structure view. Setting the application-wide grouping
 * must publish one structure update on the open project's message bus. Building the tree by
 * controller must give two classes named UserController in different packages a node each.
 */
package com.telsaria.ampsbb.structure

import com.intellij.ide.projectView.ViewSettings
import com.intellij.openapi.application.runReadAction
import com.intellij.openapi.util.Disposer
import com.intellij.psi.JavaPsiFacade
import com.intellij.psi.PsiClass
import com.intellij.psi.search.GlobalSearchScope
import com.telsaria.ampjpb.write
import com.telsaria.ampsbb.service.security.EndpointInfo
import com.telsaria.ampsbb.service.security.EndpointScope
import com.telsaria.ampsbb.structure.controller.ByControllerEndpointsTreeFactory
import com.telsaria.ampsbb.structure.controller.EndpointsGrouping
import com.telsaria.ampsbb.structure.controller.EndpointsViewSettings
import example.ExampleHost
import org.junit.jupiter.api.AfterEach
import org.junit.jupiter.api.Test
import org.junit.jupiter.api.io.TempDir
import java.nio.file.Path
import kotlin.test.assertEquals

class EndpointsGroupingTest {
    private val host = ExampleHost()

    @AfterEach
    fun tearDown() = Disposer.dispose(host)

    @Test
    fun `a new endpoints grouping redraws the Spring structure of an open project`(@TempDir folder: Path) {
        val project = host.openProject(folder)
        var updates = 0
        // The connection is not tied to a disposable, so it lasts as long as the project's message
        // bus.
        project.messageBus.connect().subscribe(TreeStructureListener.TOPIC, object : TreeStructureListener {
            override fun updateStructure() {
                updates++
            }
        })

        // Setting the property is the only step; nothing else asks for a refresh.
        EndpointsViewSettings.getInstance().endpointsGrouping = EndpointsGrouping.BY_CONTROLLER
        // The count is checked right after the setter returns, so exactly one update must already
        // have been published by then.
        assertEquals(1, updates)
    }

    @Test
    fun `controllers of one name in two packages each get their node`(@TempDir folder: Path) {
        val controllers = listOf("shop.api.UserController", "shop.admin.UserController")
        for (fqn in controllers) {
            // Each controller goes in its package folder; for example, shop.api.UserController
            // becomes src/main/java/shop/api/UserController.java, declared in package shop.api.
            folder.write("src/main/java/${fqn.replace('.', '/')}.java",
                "package ${fqn.substringBeforeLast('.')};\npublic class UserController {\n    public String list() { return null; }\n}")
        }
        val project = host.openProject(folder)

        val nodes = runReadAction {
            val endpoints = controllers.map { fqn ->
                val method = JavaPsiFacade.getInstance(project).findClass(fqn, GlobalSearchScope.allScope(project))!!.methods.single()
                // Both endpoints share the path /users, so only the class that owns each method
                // tells them apart.
                EndpointInfo("/users", null, EndpointScope.REST, method)
            }
            // The tree is built from PSI inside a read action; each returned top-level node holds
            // a controller class as its value.
            ByControllerEndpointsTreeFactory().createTree(endpoints.asSequence(), project, ViewSettings.DEFAULT)
        }
        // Both lists are sorted because the order of the nodes is not part of the check.
        assertEquals(controllers.sorted(), nodes.map { (it.value as PsiClass).qualifiedName }.sorted())
    }
}
