package com.telsaria.ampjpb.ui.toolwindow

import com.intellij.openapi.application.ReadAction
import com.intellij.openapi.fileEditor.FileEditorManager
import com.intellij.openapi.project.Project
import com.intellij.openapi.util.Disposer
import com.intellij.openapi.vfs.LocalFileSystem
import com.intellij.openapi.wm.ToolWindowManager
import com.intellij.psi.JavaPsiFacade
import com.intellij.psi.PsiClass
import com.intellij.psi.PsiDocumentManager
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
import com.telsaria.ampjpb.ui.toolwindow.inspector.prop.TabularPropertiesEditor
import com.telsaria.ampjpb.ui.toolwindow.inspector.prop.attr.ColumnAttributeItem
import com.telsaria.ampjpb.ui.toolwindow.inspector.prop.attr.MandatoryAttributeItem
import com.telsaria.ampjpb.ui.toolwindow.palette.JpaItemComponentsStore
import com.telsaria.ampjpb.ui.toolwindow.palette.item.AddAttributeItem
import com.telsaria.ampjpb.write
import com.telsaria.ampjpb.writeJpaLibraries
import com.telsaria.ampjpb.writeJpaModel
import com.telsaria.ampjpb.ui.HEntityAttributeAutoCompletionField
import com.telsaria.ampjpb.ui.SourceRootComboBox
import com.telsaria.ampjpb.ui.toolwindow.palette.ConditionAttributeTable
import com.telsaria.ampjpb.ui.toolwindow.palette.GenerateRepositoryMethodHandler
import com.telsaria.ampjpb.ui.toolwindow.palette.RepositoryItem
import com.telsaria.ampjpb.util.getSelectedClass
import com.telsaria.ampintellij.util.nonBlocking
import com.intellij.openapi.fileEditor.TextEditor
import com.intellij.openapi.editor.impl.EditorImpl
import com.intellij.openapi.vfs.VirtualFile
import com.telsaria.ampintellij.ui.toolwindow.palette.item.Item
import com.intellij.util.PsiNavigateUtil
import com.intellij.openapi.editor.ex.EditorEx
import example.ExampleHost
import kotlinx.coroutines.runBlocking
import org.junit.jupiter.api.AfterEach
import org.junit.jupiter.api.Test
import org.junit.jupiter.api.io.TempDir
import java.nio.file.Files
import java.nio.file.Path
import java.util.concurrent.TimeUnit
import javax.swing.JDialog
import javax.swing.JFrame
import javax.swing.JSplitPane
import com.intellij.openapi.fileEditor.impl.FileEditorManagerImpl
import com.intellij.psi.PsiNamedElement
import javax.swing.JComboBox
import javax.swing.JLabel
import javax.swing.JList
import javax.swing.JRadioButton
import javax.swing.JTextField
import javax.swing.SwingUtilities
import kotlin.test.assertEquals
import kotlin.test.assertTrue

/** The JPA (and JDBC) palette's attribute and repository method items on the class open in the editor, the inspector of an entity just opened, and the inspector on an attribute: its rows, its place under the palette. */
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
            paletteItems(project, vf).filterIsInstance<AddAttributeItem>().first { it.caption == type.id }
                .actionPerformed(project, PsiManager.getInstance(project).findFile(vf)!!, false)
        }
        done.await(10, TimeUnit.SECONDS)
        SwingUtilities.invokeAndWait {}
    }

    /** Opens [vf] in the editor, caret in its class, and gives the items the palette shows there (the first contributor that accepts the file). */
    private fun paletteItems(project: Project, vf: VirtualFile): List<Item> {
        val editor = (FileEditorManager.getInstance(project).openFile(vf, true).first() as TextEditor).editor as EditorImpl
        editor.caretModel.moveToOffset(editor.document.text.indexOf('{'))
        return ReadAction.compute<List<Item>, Throwable> { JpaItemComponentsStore.getInstance(project).findItems(PsiManager.getInstance(project).findFile(vf)!!, editor) { true } }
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
    fun `the JDBC palette's Basic Type item adds an attribute of the type its dialog shows`(@TempDir folder: Path) {
        folder.writeJpaLibraries()
        folder.write("src/main/java/org/springframework/data/relational/core/mapping/Table.java",
            "package org.springframework.data.relational.core.mapping;\npublic @interface Table { String value() default \"\"; }")
        folder.write("src/main/java/org/springframework/data/annotation/Id.java", "package org.springframework.data.annotation;\npublic @interface Id {}")
        val path = "src/main/java/com/example/model/Product.java"
        folder.write(path, "package com.example.model;\n@org.springframework.data.relational.core.mapping.Table(\"product\")\n" +
            "public class Product {\n    @org.springframework.data.annotation.Id\n    private Long id;\n}")
        val project = host.openProject(folder)
        val vf = LocalFileSystem.getInstance().refreshAndFindFileByPath("${project.basePath}/$path")!!
        // the Type combo shows its first type, java.lang.String; only the name is typed
        val done = onNextDialog { dialog -> dialog.contentPane.find(JTextField::class.java).first { it.isShowing }.text = "rating"; dialog.ok() }
        SwingUtilities.invokeAndWait {
            val editor = (FileEditorManager.getInstance(project).openFile(vf, true).first() as TextEditor).editor
            editor.caretModel.moveToOffset(editor.document.text.indexOf("private"))
            com.telsaria.ampsbb.palette.jdbc.AddAttributeItem(com.telsaria.ampjpb.model.NewAttributeType.BASIC)
                .actionPerformed(project, PsiManager.getInstance(project).findFile(vf)!!, false)
        }
        done.await(10, TimeUnit.SECONDS)
        SwingUtilities.invokeAndWait {}

        val product = folder.text(path)
        assertTrue("private String rating;" in product, product)
    }

    @Test
    fun `the inspector under the palette keeps its share of the designer`(@TempDir folder: Path) {
        folder.writeJpaModel()
        val project = host.openProject(folder)
        val vf = LocalFileSystem.getInstance().refreshAndFindFileByPath("${project.basePath}/src/main/java/com/example/model/Pet.java")!!
        val frame = JFrame()
        lateinit var designer: JpaDesignerPanel
        lateinit var editor: EditorEx
        SwingUtilities.invokeAndWait {
            host.createToolWindows(project)
            designer = ToolWindowManager.getInstance(project).getToolWindow("Amplicode")!!.contentManager.contents.firstNotNullOf { it.component as? JpaDesignerPanel }
            frame.contentPane.add(designer)
            frame.setSize(400, 700)
            frame.isVisible = true
            editor = (FileEditorManager.getInstance(project).openFile(vf, true).first() as TextEditor).editor as EditorEx
        }
        // the caret at the file's start shows the palette alone; on an attribute, the inspector comes under it
        runBlocking { designer.updatePanelContent(editor) }
        SwingUtilities.invokeAndWait { frame.validate(); editor.caretModel.moveToOffset(editor.document.text.indexOf("name;")) }
        runBlocking { designer.updatePanelContent(editor) }
        SwingUtilities.invokeAndWait { frame.validate() }
        val heights = listOf(designer.splitter.firstComponent?.height, designer.splitter.secondComponent?.height)
        frame.dispose()
        assertTrue(heights.all { it != null && it > 150 }, "palette and inspector heights: $heights")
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
    fun `the palette's Find Collection item writes its method at the caret, and without a condition the base method's override`(@TempDir folder: Path) {
        folder.writeJpaModel()
        folder.write("src/main/java/org/springframework/data/jpa/repository/JpaRepository.java", "package org.springframework.data.jpa.repository;\n" +
            "public interface JpaRepository<T, ID> extends org.springframework.data.repository.Repository<T, ID> {\n    java.util.List<T> findAll();\n}")
        val path = "src/main/java/com/example/model/OwnerRepository.java"
        folder.write(path, """
            package com.example.model;
            import org.springframework.data.jpa.repository.JpaRepository;
            public interface OwnerRepository extends JpaRepository<Owner, Long> {
                java.util.List<Pet> petsOf(Owner owner);
            }
        """)
        val project = host.openProject(folder)
        fun findCollection(vararg conditions: String) {
            val vf = LocalFileSystem.getInstance().refreshAndFindFileByPath("${project.basePath}/$path")!!
            val done = onNextDialog { dialog ->
                val table = dialog.contentPane.find(ConditionAttributeTable::class.java).first()
                for (name in conditions) {
                    table.addNewValue()
                    (table.editorComponent as HEntityAttributeAutoCompletionField).text = name
                    table.cellEditor.stopCellEditing()
                }
                dialog.ok()
            }
            SwingUtilities.invokeAndWait {
                val item = paletteItems(project, vf).filterIsInstance<RepositoryItem>().first { it.methodType == RepositoryItem.MethodType.FIND_COLLECTION }
                val editor = (FileEditorManager.getInstance(project).getSelectedEditor(vf) as TextEditor).editor
                editor.caretModel.moveToOffset(editor.document.text.indexOf("owner);") + "owner);".length)
                val repository = PsiManager.getInstance(project).findFile(vf)!!.getSelectedClass(editor)!!
                // the item's work as its licence check (which refuses here) would start it
                val method = item.getRepositoryMethodDialog(item.methodType, project, repository)!!.showAndGetRepositoryMethod()
                if (method != null) GenerateRepositoryMethodHandler.getInstance(repository)!!.run {
                    nonBlocking { generate(editor, repository, method, GenerateRepositoryMethodHandler.Position.CARET_ADJUSTED) }.executeSynchronously()
                }
            }
            done.await(10, TimeUnit.SECONDS)
        }

        findCollection("lastName")
        val written = folder.text(path)
        assertTrue("java.util.List<Pet> petsOf(Owner owner);\n\n    List<Owner> findByLastName(String lastName);\n}" in written, written)
        findCollection()
        val overridden = folder.text(path)
        assertTrue("List<Owner> findByLastName(String lastName);\n\n    @Override\n    List<Owner> findAll();\n}" in overridden, overridden)
    }

    @Test
    fun `an entity the host opens at its class shows in the inspector at once`(@TempDir folder: Path) {
        folder.writeJpaModel()
        val project = host.openProject(folder)
        SwingUtilities.invokeAndWait {
            host.createToolWindows(project)
            ToolWindowManager.getInstance(project).getToolWindow("Amplicode")!!.show()
            PsiNavigateUtil.navigate(JavaPsiFacade.getInstance(project).findClass("com.example.model.Pet", GlobalSearchScope.projectScope(project)))
        }
        Thread.sleep(1500)
        SwingUtilities.invokeAndWait {}

        val inspector = PluginToolWindowManager.getToolWindow(project)!!.designerPanel!!.splitter.secondComponent
        val model = inspector?.find(TabularPropertiesEditor::class.java)?.firstOrNull()?.model
        assertEquals("Pet", (model?.psiElement as? PsiClass)?.name)
    }

    @Test
    fun `an entity opened at its start shows no designer until the caret enters its class, then the inspector follows the caret`(@TempDir folder: Path) {
        folder.writeJpaModel()
        val project = host.openProject(folder)
        val vf = LocalFileSystem.getInstance().refreshAndFindFileByPath("${project.basePath}/src/main/java/com/example/model/Pet.java")!!
        lateinit var editor: EditorEx
        val frame = JFrame()
        SwingUtilities.invokeAndWait {
            host.createToolWindows(project)
            val toolWindow = ToolWindowManager.getInstance(project).getToolWindow("Amplicode")!!
            toolWindow.show()
            frame.contentPane.add(JSplitPane(JSplitPane.HORIZONTAL_SPLIT, toolWindow.component, (FileEditorManager.getInstance(project) as FileEditorManagerImpl).component))
            frame.setSize(900, 700)
            frame.isVisible = true
            editor = (FileEditorManager.getInstance(project).openFile(vf, true).first() as TextEditor).editor as EditorEx
        }
        fun inspected(caretAt: String): Any? {
            SwingUtilities.invokeAndWait { editor.caretModel.moveToOffset(editor.document.text.indexOf(caretAt)) }
            Thread.sleep(1500)
            SwingUtilities.invokeAndWait {}
            val inspector = PluginToolWindowManager.getToolWindow(project)!!.designerPanel!!.splitter.secondComponent
            return inspector?.find(TabularPropertiesEditor::class.java)?.firstOrNull()?.model?.psiElement?.let { (it as? PsiNamedElement)?.name }
        }
        val seen = listOf(inspected("package"), inspected("name;"), inspected("package"), inspected("Pet {"))
        frame.dispose()
        assertEquals(listOf(null, "name", null, "Pet"), seen)
    }

    @Test
    fun `a Spring test class's palette offers its context items, a plain class no palette`(@TempDir folder: Path) {
        folder.writeJpaModel()
        folder.write("src/main/java/org/springframework/boot/test/context/SpringBootTest.java", "package org.springframework.boot.test.context; public @interface SpringBootTest { }")
        folder.write("src/test/java/com/example/PetTests.java", "package com.example;\n@org.springframework.boot.test.context.SpringBootTest\nclass PetTests {\n}\n")
        folder.write("src/main/java/com/example/PetService.java", "package com.example;\nclass PetService {\n}\n")
        val project = host.openProject(folder)
        fun categories(file: String) = LocalFileSystem.getInstance().refreshAndFindFileByPath("${project.basePath}/$file")!!.let { vf ->
            lateinit var items: List<Item>
            SwingUtilities.invokeAndWait { items = paletteItems(project, vf) }
            items.map { it.category }.distinct()
        }

        val test = categories("src/test/java/com/example/PetTests.java")
        assertTrue(listOf("Test Configuration", "Auto-Configuration", "Test Properties", "Mocks").all { it in test }, "$test")
        assertEquals(emptyList(), categories("src/main/java/com/example/PetService.java"))
    }

    /** A Maven project's Spring test class, its palette's Test Properties: Create New... with OK on its dialog after [fill]; the source roots the dialog showed. */
    private fun newTestProperties(folder: Path, fill: (JComboBox<*>) -> Unit = {}): List<String> {
        folder.write("pom.xml", "<project><modelVersion>4.0.0</modelVersion><groupId>com.example</groupId><artifactId>pets</artifactId><version>1</version></project>")
        folder.write("src/main/java/org/springframework/boot/test/context/SpringBootTest.java", "package org.springframework.boot.test.context; public @interface SpringBootTest { }")
        folder.write("src/test/java/com/example/PetTests.java", "package com.example;\n@org.springframework.boot.test.context.SpringBootTest\nclass PetTests {\n}\n")
        val project = host.openProject(folder)
        val vf = LocalFileSystem.getInstance().refreshAndFindFileByPath("${project.basePath}/src/test/java/com/example/PetTests.java")!!
        lateinit var shown: List<String>
        val done = onNextDialog { dialog ->
            val roots = dialog.contentPane.find(SourceRootComboBox::class.java).first()
            shown = (0 until roots.itemCount).map { (roots.renderer.getListCellRendererComponent(JList(), roots.getItemAt(it), it, false, false) as JLabel).text }
            fill(roots)
            dialog.ok()
        }
        SwingUtilities.invokeAndWait {
            paletteItems(project, vf).first { it.category == "Test Properties" && it.caption == "Create New..." }
                .actionPerformed(project, PsiManager.getInstance(project).findFile(vf)!!, false)
        }
        done.await(10, TimeUnit.SECONDS)
        repeat(2) { SwingUtilities.invokeAndWait { PsiDocumentManager.getInstance(project).commitAllDocuments() } }
        return shown
    }

    @Test
    fun `Create New test properties without a test resources folder makes it and writes the file there, found from the class path`(@TempDir folder: Path) {
        val shown = newTestProperties(folder)
        assertEquals("…\\src\\test\\resources", shown.first())
        assertTrue(Files.exists(folder.resolve("src/test/resources/application-test.properties")))
        assertTrue("locations = \"classpath:/application-test.properties\"" in folder.text("src/test/java/com/example/PetTests.java"))
    }

    @Test
    fun `Create New test properties in the chosen test resources folder writes the file at its top`(@TempDir folder: Path) {
        folder.write("src/test/resources/application-it.properties", "server.port=0")
        newTestProperties(folder) { roots -> roots.selectedIndex = 0 }
        assertTrue(Files.exists(folder.resolve("src/test/resources/application-test.properties")))
        assertTrue("locations = \"classpath:/application-test.properties\"" in folder.text("src/test/java/com/example/PetTests.java"))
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
