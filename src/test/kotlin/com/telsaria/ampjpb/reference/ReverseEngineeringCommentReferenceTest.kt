package com.telsaria.ampjpb.reference

import com.intellij.codeInsight.navigation.actions.GotoDeclarationAction
import com.intellij.ide.DataManager
import com.intellij.openapi.actionSystem.AnActionEvent
import com.intellij.openapi.command.WriteCommandAction
import com.intellij.openapi.fileEditor.FileDocumentManager
import com.intellij.openapi.fileEditor.FileEditorManager
import com.intellij.openapi.fileEditor.OpenFileDescriptor
import com.intellij.openapi.project.Project
import com.intellij.openapi.util.Disposer
import com.intellij.psi.JavaPsiFacade
import com.intellij.psi.PsiClass
import com.intellij.psi.PsiComment
import com.intellij.psi.search.GlobalSearchScope
import com.intellij.psi.util.PsiTreeUtil
import com.telsaria.ampjpb.backend.ed.EntityWriter
import com.telsaria.ampjpb.model.Datatypes
import com.telsaria.ampjpb.model.EntityAttribute
import com.telsaria.ampjpb.model.EntityAttributeModel
import com.telsaria.ampjpb.model.EntityPsi
import com.telsaria.ampjpb.msg.EntityResourceBundle
import com.telsaria.ampjpb.find
import com.telsaria.ampjpb.onNextDialog
import com.telsaria.ampjpb.ui.re.DbColumnsTable
import com.telsaria.ampjpb.write
import com.telsaria.ampjpb.writeJpaLibraries
import example.ExampleHost
import org.junit.jupiter.api.AfterEach
import org.junit.jupiter.api.Test
import org.junit.jupiter.api.io.TempDir
import java.nio.file.Files
import java.nio.file.Path
import java.util.concurrent.TimeUnit
import javax.swing.JButton
import javax.swing.SwingUtilities
import kotlin.test.assertFalse
import kotlin.test.assertTrue

class ReverseEngineeringCommentReferenceTest {
    private val host = ExampleHost()

    @AfterEach
    fun tearDown() = Disposer.dispose(host)

    @Test
    fun `Go to Declaration on the links of reverse engineering TODO comments runs their actions`(@TempDir folder: Path) {
        folder.writeJpaLibraries()
        val source = folder.write("src/main/java/com/example/Owner.java", """
            package com.example;
            import jakarta.persistence.*;
            @Entity
            public class Owner {
                @Id
                private Long id;
            }
        """)
        val project = host.openProject(folder)
        val owner = JavaPsiFacade.getInstance(project).findClass("com.example.Owner", GlobalSearchScope.allScope(project))!!
        WriteCommandAction.runWriteCommandAction(project) {
            for ((name, column) in listOf("legacyCode" to "legacy_code", "notes" to "notes")) {
                val attribute = EntityAttributeModel(name, Datatypes.BasicDatatype.getInstance("java.lang.String"), EntityAttribute.MappingType.DATATYPE)
                    .apply { this.column = column; isTodoComment = true }
                EntityWriter.getInstance(owner).addAttribute(EntityPsi.getInstance(owner), owner, attribute, -1)
            }
        }
        // as Go to Declaration in the editor, the caret on the link in the TODO comment of the column
        fun goToDeclaration(link: String, column: String) = SwingUtilities.invokeAndWait {
            val editor = FileEditorManager.getInstance(project).openTextEditor(OpenFileDescriptor(project, owner.containingFile.virtualFile), true)!!
            val text = editor.document.text
            editor.caretModel.moveToOffset(text.indexOf(link, text.indexOf("'$column'")) + 2)
            val action = GotoDeclarationAction()
            action.actionPerformed(AnActionEvent.createFromAnAction(action, null, "EditorPopup", DataManager.getInstance().getDataContext(editor.contentComponent)))
            FileDocumentManager.getInstance().saveAllDocuments()
        }

        goToDeclaration(EntityResourceBundle.message("remove.column.mapping"), "notes")
        goToDeclaration(EntityResourceBundle.message("uncomment.as.is"), "legacy_code")
        val text = Files.readString(source)
        assertFalse("TODO" in text, text)
        assertTrue(Regex("""private String legacyCode;\s+public String getLegacyCode\(\)""") in text && "notes" !in text, text)
    }

    @Test
    fun `Migrate other columns in the class comment of an entity opens the dialog of its table's columns, and Cancel writes nothing`(@TempDir folder: Path) {
        folder.writeJpaLibraries()
        val source = folder.write("src/main/java/com/example/Supplier.java", """
            package com.example;
            import jakarta.persistence.*;
            @Entity
            @Table(name = "supplier")
            public class Supplier {
                @Id
                private Long id;
            }
        """)
        val project = host.openProject(folder)
        val supplier = JavaPsiFacade.getInstance(project).findClass("com.example.Supplier", GlobalSearchScope.allScope(project))!!
        // the class comment reverse engineering leaves on an entity it made for an association
        WriteCommandAction.runWriteCommandAction(project) {
            TemplateHelper.getInstance(supplier)!!.addCommentToEndOfClass(supplier, EntityResourceBundle.message("todo.reverse.engineering"))
        }
        val comment = PsiTreeUtil.findChildrenOfType(supplier, PsiComment::class.java).single()
        val link = EntityResourceBundle.message("generate.columns.from.db")
        assertTrue(comment.references.any { it.rangeInElement.substring(comment.text) == link })
        // the link's work behind the handler's licence check (the check itself stays in force)
        val work = MigrateOtherColumnsHandler::class.java.declaredMethods.single {
            it.parameterTypes.toList() == listOf(Project::class.java, PsiClass::class.java, PsiComment::class.java)
        }.apply { isAccessible = true }
        var tables = 0
        val done = onNextDialog { dialog ->
            tables = dialog.contentPane.find(DbColumnsTable::class.java).size
            dialog.contentPane.find(JButton::class.java).firstOrNull { it.text == "Cancel" }?.doClick()
        }
        SwingUtilities.invokeAndWait { work.invoke(null, project, supplier, comment) }
        done.await(10, TimeUnit.SECONDS)
        FileDocumentManager.getInstance().saveAllDocuments()
        assertTrue(tables == 1, "the dialog shows no columns table")
        assertTrue(link in Files.readString(source))
    }
}
