package com.telsaria.ampjpb.ui.toolwindow

import com.intellij.openapi.application.ReadAction
import com.intellij.openapi.fileEditor.FileEditorManager
import com.intellij.openapi.project.Project
import com.intellij.openapi.util.Disposer
import com.intellij.openapi.vfs.LocalFileSystem
import com.intellij.psi.JavaPsiFacade
import com.intellij.psi.PsiManager
import com.intellij.psi.search.GlobalSearchScope
import com.telsaria.ampintellij.ui.ptable.PTableGroupItem
import com.telsaria.ampintellij.ui.ptable.PTableItem
import com.telsaria.ampintellij.ui.toolwindow.inspector.prop.InspectorModelItem
import com.telsaria.ampintellij.util.swing.SFieldWithActions
import com.telsaria.ampjpb.action.insight.GenerateEntityAttributeHandler.NewAttributeType
import com.telsaria.ampjpb.find
import com.telsaria.ampjpb.model.EntityAttributePsi
import com.telsaria.ampjpb.model.EntityPsi
import com.telsaria.ampjpb.ok
import com.telsaria.ampjpb.onNextDialog
import com.telsaria.ampjpb.ui.entity.attr.propertiespanel.fieldfactory.AttributeTypeField
import com.telsaria.ampjpb.ui.toolwindow.inspector.item.loader.InspectorItemLoader
import com.telsaria.ampjpb.ui.toolwindow.inspector.prop.attr.ColumnAttributeItem
import com.telsaria.ampjpb.ui.toolwindow.inspector.prop.attr.MandatoryAttributeItem
import com.telsaria.ampjpb.ui.toolwindow.palette.JpaItemComponentsStore
import com.telsaria.ampjpb.ui.toolwindow.palette.item.AddAttributeItem
import com.telsaria.ampjpb.writeJpaModel
import example.ExampleHost
import org.junit.jupiter.api.AfterEach
import org.junit.jupiter.api.Test
import org.junit.jupiter.api.io.TempDir
import java.nio.file.Files
import java.nio.file.Path
import java.util.concurrent.TimeUnit
import javax.swing.JDialog
import javax.swing.JRadioButton
import javax.swing.JTextField
import javax.swing.SwingUtilities
import kotlin.test.assertTrue

/** The JPA palette's attribute items on the entity open in the editor, and the inspector's rows on an attribute. */
class PaletteAndInspectorTest {
    private val host = ExampleHost()

    @AfterEach
    fun tearDown() = Disposer.dispose(host)

    private fun Path.text(path: String) = Files.readString(resolve(path))

    /** Opens [file] in the editor (caret at its start) and runs the palette item of [type], filling its dialog with [fill]. */
    private fun palette(project: Project, file: String, type: NewAttributeType, fill: (JDialog) -> Unit) {
        val vf = LocalFileSystem.getInstance().refreshAndFindFileByPath("${project.basePath}/$file")!!
        val done = onNextDialog { dialog -> fill(dialog); dialog.ok() }
        SwingUtilities.invokeAndWait {
            FileEditorManager.getInstance(project).openFile(vf, true)
            JpaItemComponentsStore.getEntityItems(project).filterIsInstance<AddAttributeItem>().first { it.caption == type.id }
                .actionPerformed(project, PsiManager.getInstance(project).findFile(vf)!!, false)
        }
        done.await(10, TimeUnit.SECONDS)
        SwingUtilities.invokeAndWait {}
    }

    private fun JDialog.type(name: String) = contentPane.find(AttributeTypeField::class.java).first().let { field ->
        field.selectedItem = (0 until field.itemCount).map { field.getItemAt(it) }.first { it.toString().endsWith(name) }
    }

    private fun JDialog.attributeName(name: String) {
        contentPane.find(SFieldWithActions::class.java).first().find(JTextField::class.java).first().text = name
    }

    @Test
    fun `the palette's Enum item adds an enum attribute stored as a string`(@TempDir folder: Path) {
        folder.writeJpaModel()
        val project = host.openProject(folder)
        palette(project, "src/main/java/com/example/model/Owner.java", NewAttributeType.ENUM) { dialog ->
            dialog.type("PetKind")
            dialog.attributeName("favoriteKind")
            dialog.contentPane.find(JRadioButton::class.java).first { it.text == "STRING" }.doClick()
        }

        val owner = folder.text("src/main/java/com/example/model/Owner.java")
        assertTrue("EnumType.STRING)" in owner && "private PetKind favoriteKind;" in owner, owner)
    }

    @Test
    fun `the palette's Embedded item adds an embedded attribute`(@TempDir folder: Path) {
        folder.writeJpaModel()
        val project = host.openProject(folder)
        palette(project, "src/main/java/com/example/model/Pet.java", NewAttributeType.EMBEDDED) { dialog ->
            dialog.type("Address")
            dialog.attributeName("clinicAddress")
        }

        val pet = folder.text("src/main/java/com/example/model/Pet.java")
        assertTrue("@Embedded" in pet && "private Address clinicAddress;" in pet, pet)
    }

    @Test
    fun `inspector edits of an attribute's column name and mandatory reach its column annotation`(@TempDir folder: Path) {
        folder.writeJpaModel()
        val project = host.openProject(folder)
        fun row(type: Class<*>): InspectorModelItem<*, Any?> = ReadAction.compute<InspectorModelItem<*, Any?>, Throwable> {
            val pet = JavaPsiFacade.getInstance(project).findClass("com.example.model.Pet", GlobalSearchScope.projectScope(project))!!
            val attribute = EntityPsi.getInstance(pet).attributes.first { it.name == "name" } as EntityAttributePsi
            @Suppress("UNCHECKED_CAST")
            val loaders = InspectorItemLoader.EP_NAME.getExtensions(project).map { it as InspectorItemLoader<EntityAttributePsi> }.filter { it.accept(attribute) }
            fun flat(items: List<PTableItem<*>>): List<PTableItem<*>> = items.flatMap { if (it is PTableGroupItem) flat(it.children) else listOf(it) }
            @Suppress("UNCHECKED_CAST")
            flat(loaders.flatMap { it.getItems(attribute) }).first { type.isInstance(it) } as InspectorModelItem<*, Any?>
        }
        for ((type, value) in listOf(ColumnAttributeItem::class.java to "pet_name", MandatoryAttributeItem::class.java to true)) {
            row(type).setValue(value)
            Thread.sleep(1000)
            SwingUtilities.invokeAndWait {}
        }

        val pet = folder.text("src/main/java/com/example/model/Pet.java")
        assertTrue("@Column(name = \"pet_name\", nullable = false, length = 50)" in pet, pet)
    }
}
