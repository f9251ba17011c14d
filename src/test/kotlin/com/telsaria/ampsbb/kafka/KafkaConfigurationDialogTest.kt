/*
 * Shows the real Kafka configuration dialog and checks the model it hands on after OK. The test
 * sets up a local Maven repository holding the spring-boot artifact, a project depending on it,
 * and one @Configuration class. A Swing Timer then acts as the user inside the modal dialog. It
 * picks the class and java.lang.Long as the message class, types a group id and clicks OK. The
 * checks cover the group, the message class, fully qualified serializers for key and value, and
 * the key type.
 */
package com.telsaria.ampsbb.kafka

import com.intellij.openapi.module.ModuleManager
import com.intellij.openapi.util.Disposer
import com.intellij.ui.components.JBTextField
import com.telsaria.ampjpb.find
import com.telsaria.ampjpb.write
import com.telsaria.ampsbb.kafka.configuration.KafkaConfigurationDialog
import com.telsaria.ampsbb.kafka.configuration.KafkaConfigurationModel
import com.telsaria.ampsbb.ui.create.clazz.ExistingClassInfo
import example.ExampleHost
import org.junit.jupiter.api.AfterEach
import org.junit.jupiter.api.Test
import org.junit.jupiter.api.io.TempDir
import java.awt.Window
import java.nio.file.Files
import java.nio.file.Path
import java.util.jar.JarOutputStream
import javax.swing.JButton
import javax.swing.JComboBox
import javax.swing.JDialog
import javax.swing.SwingUtilities
import javax.swing.Timer
import kotlin.test.assertEquals

class KafkaConfigurationDialogTest {
    private val host = ExampleHost()

    @AfterEach
    fun tearDown() {
        Disposer.dispose(host)
        // Clearing the property keeps this test's repository out of later tests.
        System.clearProperty("maven.repo.local")
    }

    @Test
    fun `the dialog hands on the qualified serializers its lists offer and those of the chosen message class`(@TempDir folder: Path, @TempDir repository: Path) {
        // a local repository with Spring Boot's jar, so the project's Spring Boot version is known
        System.setProperty("maven.repo.local", repository.toString())
        // The directory layout is group path, artifact and version, as Maven's repository uses.
        val boot = Files.createDirectories(repository.resolve("org/springframework/boot/spring-boot/3.3.5"))
        Files.writeString(boot.resolve("spring-boot-3.3.5.pom"), "<project><modelVersion>4.0.0</modelVersion><groupId>org.springframework.boot</groupId><artifactId>spring-boot</artifactId><version>3.3.5</version></project>")
        // The jar has no entries. With the pom it completes the artifact that the project's
        // dependency names.
        JarOutputStream(Files.newOutputStream(boot.resolve("spring-boot-3.3.5.jar"))).close()
        // The dependency's version matches the artifact in the local repository.
        folder.write("pom.xml", "<project><modelVersion>4.0.0</modelVersion><groupId>com.example</groupId><artifactId>demo</artifactId><version>1</version>" +
            "<dependencies><dependency><groupId>org.springframework.boot</groupId><artifactId>spring-boot</artifactId><version>3.3.5</version></dependency></dependencies></project>")
        folder.write("src/main/java/org/springframework/context/annotation/Configuration.java",
            "package org.springframework.context.annotation;\npublic @interface Configuration {}")
        folder.write("src/main/java/com/example/AppConfig.java",
            "package com.example;\n@org.springframework.context.annotation.Configuration\npublic class AppConfig {}")
        val project = host.openProject(folder)
        val module = ModuleManager.getInstance(project).modules.first()
        // the user picks the configuration class and java.lang.Long as the message class, types a group id and clicks OK
        val timer = Timer(300, null)
        timer.addActionListener {
            // Does nothing until the dialog shows. The tick runs on the event thread while the
            // modal dialog waits.
            val dialog = Window.getWindows().filterIsInstance<JDialog>().firstOrNull { it.isShowing } ?: return@addActionListener
            // Stopping on the first dialog found means the steps below run exactly once.
            timer.stop()
            val combos = dialog.contentPane.find(JComboBox::class.java)
            // The class combo is recognised as the one with an ExistingClassInfo item, and its
            // first such item is selected.
            val classes = combos.first { box -> (0 until box.itemCount).any { box.getItemAt(it) is ExistingClassInfo } }
            classes.selectedIndex = (0 until classes.itemCount).first { classes.getItemAt(it) is ExistingClassInfo }
            // The message-class combo is recognised as the one offering java.lang.Long.
            val messages = combos.first { box -> (0 until box.itemCount).any { box.getItemAt(it) == "java.lang.Long" } }
            messages.selectedItem = "java.lang.Long"
            // The group id goes into the first empty JBTextField.
            dialog.contentPane.find(JBTextField::class.java).first { it.text.isEmpty() }.text = "orders"
            // Clicking OK closes the dialog, so showAndGet below returns true.
            dialog.contentPane.find(JButton::class.java).first { it.text == "OK" }.doClick()
        }
        timer.start()
        var result: KafkaConfigurationModel? = null
        SwingUtilities.invokeAndWait {
            val dialog = KafkaConfigurationDialog(module)
            // createResult is called only after OK, and result stays null otherwise.
            if (dialog.showAndGet()) result = dialog.createResult()
        }
        timer.stop()
        // The !! fails if the dialog closed without OK.
        val model = result!!
        assertEquals("orders", model.group)
        assertEquals("java.lang.Long", model.messageClass)
        // The key side is String and the value side follows the message class: Long gives
        // LongSerializer and LongDeserializer, all fully qualified.
        assertEquals("org.apache.kafka.common.serialization.StringSerializer", model.producerKeySerializer)
        assertEquals("org.apache.kafka.common.serialization.LongSerializer", model.producerValueSerializer)
        assertEquals("org.apache.kafka.common.serialization.StringDeserializer", model.consumerKeyDeserializer)
        assertEquals("org.apache.kafka.common.serialization.LongDeserializer", model.consumerValueDeserializer)
        assertEquals("java.lang.String", model.producerKeyType)
    }
}
