/*
 * Runs `AssociationFieldHasColumnAnnotationInspection` on a `@ManyToOne` field that carries
 * `@Column`. The test applies the quick fix named `Replace @Column with @JoinColumn` and reads the
 * saved file from disk to check that only the annotation was swapped.
 */
package com.telsaria.ampjpb.inspection

import com.intellij.codeInspection.InspectionManager
import com.intellij.openapi.command.WriteCommandAction
import com.intellij.openapi.fileEditor.FileDocumentManager
import com.intellij.openapi.util.Disposer
import com.intellij.openapi.vfs.LocalFileSystem
import com.intellij.psi.PsiManager
import com.telsaria.ampjpb.write
import com.telsaria.ampjpb.writeJpaModel
import example.ExampleHost
import org.junit.jupiter.api.AfterEach
import org.junit.jupiter.api.Test
import org.junit.jupiter.api.io.TempDir
import java.nio.file.Files
import java.nio.file.Path
import javax.swing.SwingUtilities
import kotlin.test.assertTrue

class AssociationFieldHasColumnAnnotationInspectionTest {
    private val host = ExampleHost()

    @AfterEach
    fun tearDown() = Disposer.dispose(host)

    @Test
    fun `Replace @Column with @JoinColumn on a many-to-one field`(@TempDir folder: Path) {
        folder.writeJpaModel()
        // `write` returns the path of the file, which is used both to find it through the VFS and
        // to read it back at the end.
        val pet = folder.write("src/main/java/com/example/model/Pet.java", """
            package com.example.model;
            import jakarta.persistence.*;
            @Entity
            public class Pet {
                @Id
                private Long id;
                @ManyToOne
                @Column(name = "owner_id")
                private Owner owner;
            }
        """)
        val project = host.openProject(folder)
        // The inspection, the fix and the document save all run on the Swing event thread.
        SwingUtilities.invokeAndWait {
            // `refreshAndFindFileByPath` makes the VFS pick up a file that was written straight to
            // disk.
            val file = PsiManager.getInstance(project).findFile(LocalFileSystem.getInstance().refreshAndFindFileByPath(pet.toString())!!)!!
            // The `true` argument runs the check on the fly. Exactly one problem is expected for
            // the one annotated field.
            val problem = AssociationFieldHasColumnAnnotationInspection().checkFile(file, InspectionManager.getInstance(project), true)!!.single()
            val fix = problem.fixes.single { it.name == "Replace @Column with @JoinColumn" }
            // The fix edits PSI, so it runs inside a write command named after the fix.
            WriteCommandAction.runWriteCommandAction(project, fix.name, null, { fix.applyFix(project, problem) })
            // The edit lives in an in-memory document until it is saved, and without the save
            // `Files.readString` would see the old text.
            FileDocumentManager.getInstance().saveAllDocuments()
        }
        val text = Files.readString(pet)
        // The fixed field keeps its four-space indentation and its `@ManyToOne`, and the `name`
        // value moves unchanged onto `@JoinColumn`.
        assertTrue("    @ManyToOne\n    @JoinColumn(name = \"owner_id\")\n    private Owner owner;" in text, text)
    }
}
