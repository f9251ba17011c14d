package com.telsaria.ampsbb.facet.security.wizard

import com.intellij.openapi.module.ModuleManager
import com.intellij.openapi.util.Disposer
import com.intellij.psi.JavaPsiFacade
import com.intellij.psi.search.GlobalSearchScope
import com.telsaria.ampintellij.module.HModule
import com.telsaria.ampjpb.find
import com.telsaria.ampjpb.write
import com.telsaria.ampsbb.facet.security.SpringSecurityConfigurationModel
import com.telsaria.ampsbb.facet.security.configurer.SecurityConfigurer
import com.telsaria.ampsbb.facet.security.dialog.requests.AuthorizeRequestsModel
import com.telsaria.ampsbb.security.SecurityModel
import com.telsaria.ampsbb.security.header.HeaderConfigurationModel
import com.telsaria.ampsbb.security.jwt.JwtModel
import com.telsaria.ampsbb.security.opaque.OpaqueModel
import com.telsaria.ampsbb.security.userstorage.LdapAuthenticationModel
import com.telsaria.ampsbb.ui.create.clazz.ExistingClassInfo
import com.telsaria.ampsbb.structure.configuration.security.NewSecurityConfigurationAction
import example.ExampleHost
import org.junit.jupiter.api.AfterEach
import org.junit.jupiter.api.Test
import org.junit.jupiter.api.io.TempDir
import java.awt.Window
import java.nio.file.Files
import java.nio.file.Path
import javax.swing.JButton
import javax.swing.JDialog
import javax.swing.JLabel
import javax.swing.JRadioButton
import javax.swing.JTextField
import javax.swing.SwingUtilities
import javax.swing.Timer
import kotlin.test.assertEquals
import kotlin.test.assertTrue

class SecurityConfigurationWizardTest {
    private val host = ExampleHost()

    @AfterEach
    fun tearDown() = Disposer.dispose(host)

    @Test
    fun `Finish of the security configuration wizard writes the configuration class`(@TempDir folder: Path) {
        folder.write("pom.xml", "<project><modelVersion>4.0.0</modelVersion><groupId>com.example</groupId><artifactId>demo</artifactId><version>1</version></project>")
        folder.write("src/main/java/org/springframework/boot/autoconfigure/SpringBootApplication.java",
            "package org.springframework.boot.autoconfigure;\npublic @interface SpringBootApplication {}")
        folder.write("src/main/java/com/example/demo/DemoApplication.java",
            "package com.example.demo;\n@org.springframework.boot.autoconfigure.SpringBootApplication\npublic class DemoApplication {}")
        folder.write("src/main/resources/application.properties", "spring.application.name=demo")
        val project = host.openProject(folder)
        val module = ModuleManager.getInstance(project).modules.first()
        // Next until the last step, then Finish, as a user clicks through it
        val clicks = mutableListOf<String>()
        val timer = Timer(300, null)
        timer.addActionListener {
            val dialog = Window.getWindows().filterIsInstance<JDialog>().firstOrNull { it.isShowing } ?: return@addActionListener
            val button = dialog.contentPane.find(JButton::class.java).firstOrNull { it.isShowing && it.isEnabled && it.text in setOf("Next >", "Finish") }
                ?: return@addActionListener
            clicks += button.text
            if (clicks.size > 10) dialog.dispose() else button.doClick()
        }
        timer.start()
        SwingUtilities.invokeAndWait {
            // NewSecurityConfigurationAction's work, as its licence check would start it (the check stays in force)
            val wizard = SecurityConfigurationWizard(NewSecurityConfigurationAction.getDefaultSecurityConfigurationContext(module))
            if (wizard.showAndGet()) SecurityConfigurer(wizard.model, HModule.of(module)).configure()
        }
        timer.stop()
        // the configurer writes the class in the background once the build is refreshed
        val written = folder.resolve("src/main/java/com/example/demo/WebSecurityConfiguration.java")
        for (i in 1..40) { if (Files.exists(written) && "HttpSecurity http" in Files.readString(written)) break; Thread.sleep(500) }
        assertTrue(Files.exists(written), "clicked $clicks")
        val text = Files.readString(written)
        assertTrue("@EnableWebSecurity" in text && "HttpSecurity http" in text, text)
    }

    @Test
    fun `the JWT step's messages for blank URIs go once they are filled, and Next then leaves the step`(@TempDir folder: Path) {
        folder.write("pom.xml", "<project><modelVersion>4.0.0</modelVersion><groupId>com.example</groupId><artifactId>demo</artifactId><version>1</version></project>")
        folder.write("src/main/java/org/springframework/boot/autoconfigure/SpringBootApplication.java", "package org.springframework.boot.autoconfigure;\npublic @interface SpringBootApplication {}")
        folder.write("src/main/java/com/example/demo/DemoApplication.java", "package com.example.demo;\n@org.springframework.boot.autoconfigure.SpringBootApplication\npublic class DemoApplication {}")
        val project = host.openProject(folder)
        val module = ModuleManager.getInstance(project).modules.first()
        val seen = mutableListOf<Any>()
        Thread {
            try {
                fun dialog() = Window.getWindows().filterIsInstance<JDialog>().first { it.isShowing }
                fun edt(step: JDialog.() -> Unit) { SwingUtilities.invokeAndWait { dialog().step() }; Thread.sleep(800) }
                fun next() = edt { contentPane.find(JButton::class.java).first { it.isShowing && it.text == "Next >" }.doClick() }
                fun messages() = mutableListOf<String>().also { m -> edt { m += contentPane.find(JLabel::class.java).filter { it.isShowing && "blank" in (it.text ?: "") }.map { it.text } } }
                Thread.sleep(1500)
                edt { contentPane.find(JRadioButton::class.java).first { "JWT" in it.text }.doClick() }
                next()
                next()
                seen.add(messages().size)
                edt { contentPane.find(JTextField::class.java).filter { it.isShowing && it.isEditable && it.text.isBlank() }.forEach { it.text = "http://issuer" } }
                seen.add(messages())
                next()
                // the step is left: its fields are gone
                edt { seen += contentPane.find(JTextField::class.java).none { it.isShowing && it.text == "http://issuer" } }
            } finally {
                SwingUtilities.invokeLater { Window.getWindows().filterIsInstance<JDialog>().forEach { it.dispose() } }
            }
        }.start()
        SwingUtilities.invokeAndWait { SecurityConfigurationWizard(NewSecurityConfigurationAction.getDefaultSecurityConfigurationContext(module)).showAndGet() }
        assertTrue(seen.first() as Int > 0, "$seen")
        assertEquals(listOf(emptyList<String>(), true), seen.drop(1))
    }

    @Test
    fun `JWT settings of the wizard replace the jwt part of an existing oauth2ResourceServer call`(@TempDir folder: Path) {
        val text = configured(folder, "oauth2ResourceServer(o -> o.jwt(p -> p.uri(\"http://old/uri\")))", JwtModel())
        assertEquals(1, Regex("oauth2ResourceServer\\(").findAll(text).count(), text)
        assertTrue(".jwt(" in text && "http://old" !in text, text)
    }

    @Test
    fun `Opaque token settings of the wizard replace the opaqueToken part of an existing oauth2ResourceServer call`(@TempDir folder: Path) {
        val text = configured(folder, "oauth2ResourceServer(o -> o.opaqueToken(p -> p.uri(\"http://old/uri\")))", OpaqueModel())
        assertEquals(1, Regex("oauth2ResourceServer\\(").findAll(text).count(), text)
        assertTrue(".opaqueToken(" in text && "http://old" !in text, text)
    }

    @Test
    fun `Header settings of the wizard replace an existing headers call`(@TempDir folder: Path) {
        val text = configured(folder, "headers(h -> h.permissionsPolicy(\"http://old/uri\"))", HeaderConfigurationModel())
        assertEquals(1, Regex("headers\\(").findAll(text).count(), text)
    }

    @Test
    fun `Authorization rules all removed in the wizard remove the existing authorizeRequests call`(@TempDir folder: Path) {
        val text = configured(folder, "authorizeRequests(a -> a.anyRequest(\"http://old/uri\"))", AuthorizeRequestsModel(listOf()))
        assertTrue("authorizeRequests" !in text && "http://old" !in text, text)
    }

    @Test
    fun `LDAP settings of the wizard pass each user DN pattern on its own`(@TempDir folder: Path) {
        val text = configured(folder, "headers(h -> h.permissionsPolicy(\"http://old/uri\"))", LdapAuthenticationModel(userDnPatterns = listOf("uid={0},ou=people", "cn={0},ou=staff"))) { "setUserDnPatterns" in it }
        val value = Files.readAllLines(folder.resolve("src/main/resources/application.properties")).first { "userDnPatterns" in it }.substringAfter("=")
        val separator = Regex("setUserDnPatterns\\(ldapUserDnPatterns\\.split\\(\"(.)\"\\)\\)").find(text)?.groupValues?.get(1)
        assertEquals(listOf("uid={0},ou=people", "cn={0},ou=staff"), separator?.let { value.split(it) }, text)
    }

    /** Configures [model] (what the wizard's Finish gives for its step) on a class that calls http.[call]; the class's text after. */
    private fun configured(folder: Path, call: String, model: SecurityModel, done: (String) -> Boolean = { "http://old" !in it }): String {
        folder.write("pom.xml", "<project><modelVersion>4.0.0</modelVersion><groupId>com.example</groupId><artifactId>demo</artifactId><version>1</version></project>")
        folder.write("src/main/resources/application.properties", "spring.application.name=demo")
        // sources standing for the Spring Security jars
        folder.write("src/main/java/org/springframework/security/config/Customizer.java", "package org.springframework.security.config;\n" +
            "public interface Customizer<T> { void customize(T t); static <T> Customizer<T> withDefaults() { return t -> {}; } }")
        folder.write("src/main/java/org/springframework/security/config/annotation/web/builders/HttpSecurity.java", """
            package org.springframework.security.config.annotation.web.builders;
            import org.springframework.security.config.Customizer;
            import org.springframework.security.config.annotation.web.configurers.oauth2.server.resource.OAuth2ResourceServerConfigurer;
            public class HttpSecurity {
                public HttpSecurity oauth2ResourceServer(Customizer<OAuth2ResourceServerConfigurer<HttpSecurity>> customizer) { return this; }
                public HttpSecurity headers(Customizer<Object> customizer) { return this; }
                public HttpSecurity authorizeRequests(Customizer<Object> customizer) { return this; }
            }
        """)
        folder.write("src/main/java/org/springframework/security/config/annotation/web/configurers/oauth2/server/resource/OAuth2ResourceServerConfigurer.java", """
            package org.springframework.security.config.annotation.web.configurers.oauth2.server.resource;
            import org.springframework.security.config.Customizer;
            public class OAuth2ResourceServerConfigurer<H> {
                public OAuth2ResourceServerConfigurer<H> jwt(Customizer<PartConfigurer> customizer) { return this; }
                public OAuth2ResourceServerConfigurer<H> opaqueToken(Customizer<PartConfigurer> customizer) { return this; }
                public class PartConfigurer { public PartConfigurer uri(String uri) { return this; } }
            }
        """)
        folder.write("src/main/java/org/springframework/security/config/annotation/web/configuration/WebSecurityConfigurerAdapter.java",
            "package org.springframework.security.config.annotation.web.configuration;\npublic abstract class WebSecurityConfigurerAdapter {}")
        val source = folder.write("src/main/java/com/example/demo/SecurityConfig.java", """
            package com.example.demo;
            import org.springframework.security.config.annotation.web.builders.HttpSecurity;
            public class SecurityConfig extends org.springframework.security.config.annotation.web.configuration.WebSecurityConfigurerAdapter {
                protected void configure(HttpSecurity http) {
                    http.$call;
                }
            }
        """)
        val project = host.openProject(folder)
        val module = ModuleManager.getInstance(project).modules.first()
        val context = NewSecurityConfigurationAction.getDefaultSecurityConfigurationContext(module)
        context.classInfo = ExistingClassInfo(JavaPsiFacade.getInstance(project).findClass("com.example.demo.SecurityConfig", GlobalSearchScope.allScope(project))!!)
        SwingUtilities.invokeAndWait { SecurityConfigurer(SpringSecurityConfigurationModel(context, listOf(model)), HModule.of(module)).configure() }
        // the configurer writes in one event once the build is refreshed: wait for it to start, then to end
        for (i in 1..40) { if (done(Files.readString(source))) break; Thread.sleep(500) }
        SwingUtilities.invokeAndWait {}
        return Files.readString(source)
    }
}
