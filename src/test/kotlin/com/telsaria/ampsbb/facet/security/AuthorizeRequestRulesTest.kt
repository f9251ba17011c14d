/*
 * Tests the editor for the security wizard's authorization rules. Each test builds the
 * master-details list with a values provider that offers no paths, roles or authorities, so every
 * value comes from the rules the test sets. The first test checks that a Roles rule carries a
 * message until a role is given, and that the role then reaches the shared authModel. The second
 * test checks that the code builder writes the rules in list order. All Swing work runs through
 * invokeAndWait on the event thread.
 */
package com.telsaria.ampsbb.facet.security

import com.intellij.openapi.util.Disposer
import com.telsaria.ampsbb.facet.security.configurer.AuthorizeRequestsCodeBuilder
import com.telsaria.ampsbb.facet.security.dialog.requests.AuthorizeRequestsConfigurable
import com.telsaria.ampsbb.facet.security.dialog.requests.AuthorizeRequestsMasterDetails
import com.telsaria.ampsbb.facet.security.dialog.requests.Matcher
import com.telsaria.ampsbb.facet.security.dialog.requests.PermissionScope
import example.ExampleHost
import org.junit.jupiter.api.AfterEach
import org.junit.jupiter.api.Test
import org.junit.jupiter.api.io.TempDir
import java.nio.file.Path
import javax.swing.SwingUtilities
import kotlin.test.assertEquals
import kotlin.test.assertTrue

class AuthorizeRequestRulesTest {
    private val host = ExampleHost()

    @AfterEach
    fun tearDown() = Disposer.dispose(host)

    @Test
    fun `rules of the security wizard are edited and checked for the paths and roles a rule needs`(@TempDir folder: Path) {
        val project = host.openProject(folder)
        SwingUtilities.invokeAndWait {
            val rules = AuthorizeRequestsMasterDetails(project, object : AuthorizeRequestsConfigurable.ValuesProvider {
                override fun getPaths(matcher: Matcher) = emptyList<String>()
                override fun getRoles() = emptyList<String>()
                override fun getAuthorities() = emptyList<String>()
            })
            // addConfigurable applies the lambda to the new rule's view model and returns the
            // rule. With Roles scope and no roles yet, the rule is given a message.
            val admin = rules.addConfigurable { it.pathsProp.set("/admin/**"); it.permissionScopeProp.set(PermissionScope.Roles) }
            assertEquals("Roles must not be empty", admin.vm.paramsMessage())
            admin.vm.rolesProp.set("ADMIN")
            // Setting a single role is enough both to make the rule valid and to mark the list as
            // modified.
            assertTrue(admin.vm.isValid() && rules.isModified)
            // single() also checks that the model holds exactly one expression for the one rule
            // added.
            assertEquals(listOf("ADMIN"), rules.authModel.expressions.single().permissionsBuilder.params)
        }
    }

    @Test
    fun `rules are written in the order of the list, so a later catch-all does not come first`(@TempDir folder: Path) {
        val project = host.openProject(folder)
        SwingUtilities.invokeAndWait {
            val rules = AuthorizeRequestsMasterDetails(project, object : AuthorizeRequestsConfigurable.ValuesProvider {
                override fun getPaths(matcher: Matcher) = emptyList<String>()
                override fun getRoles() = emptyList<String>()
                override fun getAuthorities() = emptyList<String>()
            })
            // a new rule goes to the top: the list is MVC /admin/** (ADMIN), then Ant /** (permit all)
            rules.addConfigurable { it.matcherProp.set(Matcher.Ant); it.pathsProp.set("/**"); it.permissionScopeProp.set(PermissionScope.PermitAll) }
            rules.addConfigurable { it.matcherProp.set(Matcher.MVC); it.pathsProp.set("/admin/**"); it.permissionScopeProp.set(PermissionScope.Roles); it.rolesProp.set("ADMIN") }
            val code = AuthorizeRequestsCodeBuilder().build(rules.authModel, true)
            assertTrue(code.indexOf("\"/admin/**\"") in 0 until code.indexOf("\"/**\""), code)
        }
    }
}
