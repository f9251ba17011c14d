/*
 * Checks how JPQL connects to Java code. Identifiers in a query resolve to entity classes and
 * fields, and the string of a Spring Data @Query gets JPQL injected unless it is a native query.
 * Renaming an entity field updates both an injected query and a .jpql file. Each test writes
 * annotation sources and entity classes into the folder before opening it as a project, so the
 * annotations resolve from the project's own sources. writeJakartaPersistence receives the simple
 * names of the jakarta.persistence annotations each test uses.
 */
package com.telsaria.jpql.ql

import com.intellij.lang.injection.InjectedLanguageManager
import com.intellij.openapi.util.Disposer
import com.intellij.openapi.vfs.LocalFileSystem
import com.intellij.psi.PsiClass
import com.intellij.psi.PsiField
import com.intellij.psi.PsiFile
import com.intellij.psi.PsiLiteralExpression
import com.intellij.psi.PsiManager
import com.intellij.psi.util.PsiTreeUtil
import com.intellij.psi.JavaPsiFacade
import com.intellij.psi.PsiDocumentManager
import com.intellij.psi.search.GlobalSearchScope
import com.intellij.refactoring.rename.RenameProcessor
import com.intellij.openapi.fileEditor.FileDocumentManager
import com.telsaria.ampjpb.write
import com.telsaria.ampjpb.writeJakartaPersistence
import com.telsaria.jpql.ql.psi.JpqlFile
import com.telsaria.jpql.ql.psi.JpqlIdentifier
import example.ExampleHost
import org.junit.jupiter.api.AfterEach
import org.junit.jupiter.api.Test
import org.junit.jupiter.api.io.TempDir
import java.nio.file.Files
import java.nio.file.Path
import javax.swing.SwingUtilities
import kotlin.test.assertEquals
import kotlin.test.assertTrue

class JpqlReferenceTest {
    private val host = ExampleHost()

    @AfterEach
    fun tearDown() = Disposer.dispose(host)

    @Test
    fun `entity names resolve to entities and path segments to the attributes they lead to`(@TempDir folder: Path) {
        folder.writeJakartaPersistence("Entity", "Id", "ManyToOne")
        folder.write("src/main/java/com/example/Owner.java", """
            package com.example;
            import jakarta.persistence.*;
            @Entity
            public class Owner {
                @Id private Long id;
                private String city;
            }
        """)
        folder.write("src/main/java/com/example/Pet.java", """
            package com.example;
            import jakarta.persistence.*;
            @Entity
            public class Pet {
                @Id private Long id;
                @ManyToOne private Owner owner;
            }
        """)
        // The query reaches Owner.city twice, once through the join alias o and once through the
        // path p.owner.city, so both routes of resolution are checked.
        val query = folder.write("pets.jpql", "select p from Pet p join p.owner o where o.city = :city or p.owner.city = :city")
        val project = host.openProject(folder)
        val file = PsiManager.getInstance(project).findFile(LocalFileSystem.getInstance().findFileByNioFile(query)!!)!!

        // Each identifier that resolves to a class or field becomes name->target; those resolving
        // to anything else, or to nothing, are dropped by mapNotNull.
        val targets = PsiTreeUtil.findChildrenOfType(file, JpqlIdentifier::class.java).mapNotNull { id ->
            when (val target = id.reference?.resolve()) {
                is PsiClass -> "${id.name}->${target.name}"
                is PsiField -> "${id.name}->${target.containingClass?.name}.${target.name}"
                else -> null
            }
        }
        // The order follows the tree: Pet in from, owner in the join, city in where, then owner
        // and city of the second path. The aliases p and o are missing because their targets are
        // neither classes nor fields.
        assertEquals(listOf("Pet->Pet", "owner->Pet.owner", "city->Owner.city", "owner->Pet.owner", "city->Owner.city"), targets)
    }

    @Test
    fun `the query of a JPA @Query is JPQL unless it is native`(@TempDir folder: Path) {
        folder.writeJakartaPersistence("Entity", "Id")
        // Query is declared in the project with the two attributes the repository below sets.
        folder.write("src/main/java/org/springframework/data/jpa/repository/Query.java",
            "package org.springframework.data.jpa.repository;\npublic @interface Query { String value() default \"\"; boolean nativeQuery() default false; }")
        folder.write("src/main/java/com/example/Pet.java", "package com.example;\n@jakarta.persistence.Entity\npublic class Pet { @jakarta.persistence.Id private Long id; }")
        val repository = folder.write("src/main/java/com/example/PetRepository.java", """
            package com.example;
            import org.springframework.data.jpa.repository.Query;
            public interface PetRepository {
                @Query("select p from Pet p")
                java.util.List<Pet> all();
                @Query(value = "select * from pets", nativeQuery = true)
                java.util.List<Pet> allNative();
            }
        """)
        val project = host.openProject(folder)
        val file = PsiManager.getInstance(project).findFile(LocalFileSystem.getInstance().findFileByNioFile(repository)!!)!!

        // For every literal in the repository, collects the text of each JPQL file injected into
        // it; other injected languages are filtered out.
        val injected = PsiTreeUtil.findChildrenOfType(file, PsiLiteralExpression::class.java).map { literal ->
            val files = mutableListOf<PsiFile>()
            // enumerate calls back once per injected file in the literal; a literal with none
            // leaves the list empty.
            InjectedLanguageManager.getInstance(project).enumerate(literal) { injectedFile, _ -> files += injectedFile }
            files.filterIsInstance<JpqlFile>().map { it.text }
        }
        // The three literals are the first query string, the native query's string and the boolean
        // true of nativeQuery; only the first carries JPQL.
        assertEquals(listOf(listOf("select p from Pet p"), emptyList(), emptyList()), injected)
    }

    @Test
    fun `renaming an entity attribute renames it in a @Query and in a jpql file`(@TempDir folder: Path) {
        folder.writeJakartaPersistence("Entity", "Id")
        folder.write("src/main/java/org/springframework/data/jpa/repository/Query.java",
            "package org.springframework.data.jpa.repository;\npublic @interface Query { String value() default \"\"; }")
        folder.write("src/main/java/com/example/Pet.java", "package com.example;\n@jakarta.persistence.Entity\npublic class Pet { @jakarta.persistence.Id private Long id; private String name; }")
        val repository = folder.write("src/main/java/com/example/PetRepository.java", """
            package com.example;
            public interface PetRepository {
                @org.springframework.data.jpa.repository.Query("select p from Pet p where p.name = :name")
                java.util.List<Pet> byName(String name);
            }
        """)
        // The .jpql file lies under resources and uses the field in both select and order by, so
        // the rename has two occurrences to update there besides the one in @Query.
        val query = folder.write("src/main/resources/pets.jpql", "select p.name from Pet p order by p.name")
        val project = host.openProject(folder)
        // The rename, commit and save run on the event thread, and the test waits for them to
        // finish before reading the files.
        SwingUtilities.invokeAndWait {
            val pet = JavaPsiFacade.getInstance(project).findClass("com.example.Pet", GlobalSearchScope.projectScope(project))!!
            // The two false flags turn off searching comments and plain text, so only real
            // references, those from JPQL identifiers included, are renamed.
            RenameProcessor(project, pet.findFieldByName("name", false)!!, "nickname", false, false).run()
            // Commits the PSI changes into the documents so that the save below writes the renamed
            // text.
            PsiDocumentManager.getInstance(project).commitAllDocuments()
            // Saving writes the changed documents to disk; without it Files.readString would still
            // see the old text.
            FileDocumentManager.getInstance().saveAllDocuments()
        }
        // Only the attribute in the injected query changes; the parameter :name keeps its name
        // because it does not refer to the field.
        assertTrue("@org.springframework.data.jpa.repository.Query(\"select p from Pet p where p.nickname = :name\")" in Files.readString(repository))
        assertEquals("select p.nickname from Pet p order by p.nickname", Files.readString(query).trim())
    }
}
