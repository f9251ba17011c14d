/*
 * Checks validation in the Hibernate custom type dialog. The dialog is built on the EDT for a shop
 * package, its entity type field is reached by reflection and filled, and DialogWrapper's
 * doValidateAll is called directly, so the messages are read without the dialog ever being shown.
 * The database type field is left empty.
 */
package com.telsaria.ampjpb.action

import com.intellij.openapi.application.runReadAction
import com.intellij.openapi.ui.DialogWrapper
import com.intellij.openapi.ui.ValidationInfo
import com.intellij.openapi.util.Disposer
import com.intellij.openapi.vfs.LocalFileSystem
import com.intellij.psi.PsiManager
import com.intellij.ui.EditorComboBox
import com.telsaria.ampjpb.action.creation.customType.HibernateCustomTypeEditorDialog
import com.telsaria.ampjpb.write
import example.ExampleHost
import org.junit.jupiter.api.AfterEach
import org.junit.jupiter.api.Test
import org.junit.jupiter.api.io.TempDir
import java.nio.file.Path
import javax.swing.SwingUtilities
import kotlin.test.assertEquals

class ConverterDialogTypesTest {
    private val host = ExampleHost()

    @AfterEach
    fun tearDown() = Disposer.dispose(host)

    @Test
    fun `types typed into the converter dialog are valid, an empty one is not`(@TempDir folder: Path) {
        folder.write("src/main/java/shop/Customer.java", "package shop; public class Customer { }")
        val project = host.openProject(folder)
        // refreshAndFindFileByNioFile picks up the folder written just before the project opened;
        // both !! throw if it is not a directory.
        val directory = runReadAction {
            PsiManager.getInstance(project).findDirectory(LocalFileSystem.getInstance().refreshAndFindFileByNioFile(folder.resolve("src/main/java/shop"))!!)!!
        }
        lateinit var dialog: HibernateCustomTypeEditorDialog
        // Reads a private field of the dialog; it may be called only after the first EDT block has
        // assigned the lateinit dialog.
        fun field(name: String) = HibernateCustomTypeEditorDialog::class.java.getDeclaredField(name).apply { isAccessible = true }.get(dialog) as EditorComboBox
        SwingUtilities.invokeAndWait {
            dialog = HibernateCustomTypeEditorDialog(project, directory, null, null, true, false)
            field("entityTypeField").text = "java.time.Duration"
        }
        // An empty EDT round lets any work queued by the text change run before validation.
        SwingUtilities.invokeAndWait { }
        var messages = emptyList<String>()
        SwingUtilities.invokeAndWait {
            @Suppress("UNCHECKED_CAST")
            val infos = DialogWrapper::class.java.getDeclaredMethod("doValidateAll").apply { isAccessible = true }.invoke(dialog) as List<ValidationInfo>
            // Each message is tagged by its component: the entity type field counts as "entity",
            // and anything else is counted as "db".
            messages = infos.map { (if (it.component == field("entityTypeField")) "entity: " else "db: ") + it.message }
            // Closed with the cancel code so the dialog is disposed without running its OK path.
            dialog.close(DialogWrapper.CANCEL_EXIT_CODE, false)
        }
        // Only messages about types are compared: the filled entity type gives none, and the empty
        // database type gives exactly one.
        assertEquals(listOf("db: Type is not valid"), messages.filter { "Type" in it })
    }
}
