package com.telsaria.ampsbb.mvc

import com.intellij.openapi.command.WriteCommandAction
import com.intellij.openapi.util.Disposer
import com.intellij.openapi.vfs.LocalFileSystem
import com.intellij.psi.PsiManager
import com.telsaria.ampjpb.find
import com.telsaria.ampjpb.model.SourceLanguage
import com.telsaria.ampsbb.controller.AbstractControllerGenerator
import com.telsaria.ampsbb.controller.rest.RestControllerView
import com.telsaria.ampsbb.mvc.configuration.action.ClassWithGenericEditor
import com.telsaria.ampsbb.mvc.configuration.action.impl.NewConverterAction
import com.telsaria.ampsbb.mvc.validator.KtValidatorTemplate
import com.telsaria.ampsbb.mvc.validator.ValidatorModel
import example.ExampleHost
import org.junit.jupiter.api.AfterEach
import org.junit.jupiter.api.Test
import org.junit.jupiter.api.io.TempDir
import java.nio.file.Files
import java.nio.file.Path
import kotlin.test.assertTrue

class ClassFromTemplateTest {
    private val host = ExampleHost()

    @AfterEach
    fun tearDown() = Disposer.dispose(host)

    @Test
    fun `a converter takes its file name from its class and a REST controller its header from the include template`(@TempDir folder: Path) {
        val sources = Files.createDirectories(folder.resolve("src/main/java/com/example"))
        val project = host.openProject(folder)
        val root = PsiManager.getInstance(project).findDirectory(LocalFileSystem.getInstance().findFileByNioFile(folder.resolve("src/main/java"))!!)

        val converter = ClassWithGenericEditor.Model("java.lang.Object").apply { className = "OwnerConverter"; packageName = "com.example"; selectedRootsDir = root }
        WriteCommandAction.runWriteCommandAction(project) { converter.createClass(NewConverterAction().createTemplate(converter)) }
        val controller = RestControllerView.Model.build(project) { className = "OwnerController"; packageName = "com.example"; selectedRootsDir = root }
        WriteCommandAction.runWriteCommandAction(project) { AbstractControllerGenerator.generate(project, controller) }

        val converterText = Files.readString(sources.resolve("OwnerConverter.java"))
        assertTrue(converterText.startsWith("package com.example;") && "class OwnerConverter implements HttpMessageConverter" in converterText, converterText)
        val controllerText = Files.readString(sources.resolve("OwnerController.java"))
        assertTrue("@RestController" in controllerText && "class OwnerController" in controllerText, controllerText)
    }

    @Test
    fun `a REST controller with cross origin on and no allowed paths typed allows any origin`(@TempDir folder: Path) {
        val sources = Files.createDirectories(folder.resolve("src/main/java/com/example"))
        val project = host.openProject(folder)
        val root = PsiManager.getInstance(project).findDirectory(LocalFileSystem.getInstance().findFileByNioFile(folder.resolve("src/main/java"))!!)
        val view = RestControllerView(project, true) { className = "OwnerController"; packageName = "com.example"; selectedRootsDir = root }
        val panel = view.createComponent()
        panel.find(javax.swing.JCheckBox::class.java).first { it.text == "Enable cross origin" }.isSelected = true
        panel.apply()
        WriteCommandAction.runWriteCommandAction(project) { AbstractControllerGenerator.generate(project, view.model) }

        val controllerText = Files.readString(sources.resolve("OwnerController.java"))
        assertTrue("\n@CrossOrigin\n" in controllerText, controllerText)
    }

    @Test
    fun `a Kotlin validator annotation keeps the default message entered in the dialog`(@TempDir folder: Path) {
        val sources = Files.createDirectories(folder.resolve("src/main/java/com/example"))
        val project = host.openProject(folder)
        val root = PsiManager.getInstance(project).findDirectory(LocalFileSystem.getInstance().findFileByNioFile(folder.resolve("src/main/java"))!!)!!
        val model = ValidatorModel.Mutable.Impl("Even", "com.example", "EvenValidator", "com.example", "java.lang.Integer", "must be even", root, SourceLanguage.KOTLIN)
        WriteCommandAction.runWriteCommandAction(project) { KtValidatorTemplate(model).create() }

        val text = Files.readString(sources.resolve("EvenValidator.kt"))
        assertTrue("val message: String = \"must be even\"" in text, text)
    }
}
