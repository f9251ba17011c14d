package com.telsaria.ampjpb.action

import com.intellij.openapi.application.runReadAction
import com.intellij.openapi.ui.DialogWrapper
import com.intellij.openapi.ui.ValidationInfo
import com.intellij.openapi.util.Disposer
import com.intellij.openapi.vfs.LocalFileSystem
import com.intellij.psi.PsiManager
import com.intellij.ui.EditorComboBox
import com.telsaria.ampjpb.action.creation.customType.HibernateCustomTypeEditorDialog
import com.telsaria.ampjpb.backend.ed.indexing.HibernateCustomTypeService
import com.telsaria.ampjpb.find
import com.telsaria.ampjpb.model.EntityAttributePsi
import com.telsaria.ampjpb.onNextDialog
import com.telsaria.ampjpb.write
import com.telsaria.ampjpb.writeJpaLibraries
import example.ExampleHost
import org.junit.jupiter.api.AfterEach
import org.junit.jupiter.api.Test
import org.junit.jupiter.api.io.TempDir
import java.nio.file.Path
import javax.swing.SwingUtilities
import kotlin.test.assertEquals
import kotlin.test.assertTrue

class ConverterDialogTypesTest {
    private val host = ExampleHost()

    @AfterEach
    fun tearDown() = Disposer.dispose(host)

    @Test
    fun `types typed into the converter dialog are valid, an empty one is not`(@TempDir folder: Path) {
        folder.write("src/main/java/shop/Customer.java", "package shop; public class Customer { }")
        val project = host.openProject(folder)
        val directory = runReadAction {
            PsiManager.getInstance(project).findDirectory(LocalFileSystem.getInstance().refreshAndFindFileByNioFile(folder.resolve("src/main/java/shop"))!!)!!
        }
        lateinit var dialog: HibernateCustomTypeEditorDialog
        fun field(name: String) = HibernateCustomTypeEditorDialog::class.java.getDeclaredField(name).apply { isAccessible = true }.get(dialog) as EditorComboBox
        SwingUtilities.invokeAndWait {
            dialog = HibernateCustomTypeEditorDialog(project, directory, null, null, true, false)
            field("entityTypeField").text = "java.time.Duration"
        }
        SwingUtilities.invokeAndWait { }
        var messages = emptyList<String>()
        SwingUtilities.invokeAndWait {
            @Suppress("UNCHECKED_CAST")
            val infos = DialogWrapper::class.java.getDeclaredMethod("doValidateAll").apply { isAccessible = true }.invoke(dialog) as List<ValidationInfo>
            messages = infos.map { (if (it.component == field("entityTypeField")) "entity: " else "db: ") + it.message }
            dialog.close(DialogWrapper.CANCEL_EXIT_CODE, false)
        }
        assertEquals(listOf("db: Type is not valid"), messages.filter { "Type" in it })
    }

    @Test
    fun `cancelling the converter dialog keeps the attribute's converter`(@TempDir folder: Path) {
        folder.writeJpaLibraries()
        folder.write("src/main/java/jakarta/persistence/Convert.java", "package jakarta.persistence;\npublic @interface Convert { Class converter() default void.class; }")
        folder.write("src/main/java/shop/CodeConverter.java", "package shop;\n@jakarta.persistence.Converter\n" +
            "public class CodeConverter implements jakarta.persistence.AttributeConverter<java.util.Currency, String> {}")
        val source = folder.write("src/main/java/shop/Item.java", """
            package shop;
            import jakarta.persistence.*;
            @Entity
            public class Item {
                @Id
                private Long id;
                @Convert(converter = CodeConverter.class)
                private java.util.Currency code;
            }
        """)
        val project = host.openProject(folder)
        val (directory, field) = runReadAction {
            val file = PsiManager.getInstance(project).findFile(LocalFileSystem.getInstance().refreshAndFindFileByNioFile(source)!!)!!
            file.containingDirectory to (file as com.intellij.psi.PsiJavaFile).classes[0].findFieldByName("code", false)!!
        }
        val cancelled = onNextDialog { it.contentPane.find(javax.swing.JButton::class.java).first { b -> b.text == "Cancel" }.doClick() }
        SwingUtilities.invokeAndWait { HibernateCustomTypeService.getInstance(project).createAndSet(directory, EntityAttributePsi.getInstance(field)) }
        cancelled.await()
        val text = java.nio.file.Files.readString(source)
        assertTrue("@Convert(converter = CodeConverter.class)" in text, text)
    }
}
