package com.telsaria.ampsbb.facet.security.wizard

import com.intellij.openapi.module.ModuleManager
import com.intellij.openapi.util.Disposer
import com.telsaria.ampintellij.module.HModule
import com.telsaria.ampjpb.find
import com.telsaria.ampjpb.write
import com.telsaria.ampsbb.facet.security.configurer.SecurityConfigurer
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
import javax.swing.SwingUtilities
import javax.swing.Timer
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
}
