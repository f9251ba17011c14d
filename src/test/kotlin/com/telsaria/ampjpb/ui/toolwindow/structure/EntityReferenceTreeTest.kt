/*
 * Checks the References To section of an entity's node in the JPA structure tree. It writes a JPA
 * model plus a Review entity whose two many-to-one attributes both point at Owner, then opens the
 * folder as a project. It builds the JpaEntitySection for Review's class, takes its one
 * ReferenceToSection, and reads each child's children in turn. The host is disposed after every
 * run, so no project outlives it.
 */
package com.telsaria.ampjpb.ui.toolwindow.structure

import com.intellij.openapi.util.Disposer
import com.intellij.psi.JavaPsiFacade
import com.intellij.psi.search.GlobalSearchScope
import com.telsaria.ampjpb.model.EntityPsi
import com.telsaria.ampjpb.ui.toolwindow.structure.node2.JpaEntitySection
import com.telsaria.ampjpb.ui.toolwindow.structure.node2.ReferenceToSection
import com.telsaria.ampjpb.write
import com.telsaria.ampjpb.writeJpaModel
import example.ExampleHost
import org.junit.jupiter.api.AfterEach
import org.junit.jupiter.api.Test
import org.junit.jupiter.api.io.TempDir
import java.nio.file.Path
import kotlin.test.assertEquals

/** The References To part of an entity's structure node. */
class EntityReferenceTreeTest {
    private val host = ExampleHost()

    @AfterEach
    fun tearDown() = Disposer.dispose(host)

    @Test
    fun `two attributes referring to the same entity each show that entity's references`(@TempDir folder: Path) {
        folder.writeJpaModel()
        folder.write("src/main/java/com/example/model/Review.java", """
            package com.example.model;
            import jakarta.persistence.*;
            @Entity
            public class Review {
                @Id
                private Long id;
                @ManyToOne
                private Owner author;
                @ManyToOne
                private Owner subject;
            }
        """)
        val project = host.openProject(folder)
        // findClass returns null when Review is not found in project scope; the !! turns that into
        // an immediate failure rather than a later null error.
        val review = JavaPsiFacade.getInstance(project).findClass("com.example.model.Review", GlobalSearchScope.projectScope(project))!!
        // single() fails if the entity section has no ReferenceToSection or more than one.
        val referenceTo = JpaEntitySection(project, EntityPsi.getInstance(review)).children.filterIsInstance<ReferenceToSection>().single()
        // expanded in turn, as the user opens one node after the other
        val shown = referenceTo.children.map { it.children.size }
        // listOf(1, 1) means there are two nodes under References To, one per attribute. The
        // second node must still report one child after the first has been read.
        assertEquals(listOf(1, 1), shown)
    }
}
