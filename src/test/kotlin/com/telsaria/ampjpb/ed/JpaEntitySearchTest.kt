/*
 * Opens a project and checks that `EntitySearch.projectWrapEntities` holds only production classes
 * annotated `@Entity`. The test then checks how the one entity found is described: its id
 * attributes, and each attribute's name paired with its column.
 */
package com.telsaria.ampjpb.ed

import com.intellij.openapi.util.Disposer
import com.telsaria.ampjpb.backend.ed.indexing.EntitySearch
import com.telsaria.ampjpb.write
import com.telsaria.ampjpb.writeJakartaPersistence
import example.ExampleHost
import org.junit.jupiter.api.AfterEach
import org.junit.jupiter.api.Test
import org.junit.jupiter.api.io.TempDir
import java.nio.file.Path
import kotlin.test.assertEquals

class JpaEntitySearchTest {
    private val host = ExampleHost()

    @AfterEach
    fun tearDown() = Disposer.dispose(host)

    @Test
    fun `project entities are the production classes annotated as entities`(@TempDir folder: Path) {
        folder.writeJakartaPersistence()
        folder.write("src/main/java/com/example/Owner.java", """
            package com.example;

            import jakarta.persistence.Entity;
            import jakarta.persistence.Id;

            @Entity
            public class Owner {
                @Id
                private Long id;
                private String firstName;
            }
        """)
        // `Plain` has no `@Entity`, so it must be left out.
        folder.write("src/main/java/com/example/Plain.java", "package com.example;\npublic class Plain {}")
        // `TestOwner` is an entity under `src/test`, so `single()` passing shows that test sources
        // are not searched.
        folder.write("src/test/java/com/example/TestOwner.java",
            "package com.example;\nimport jakarta.persistence.Entity;\n@Entity\npublic class TestOwner {}")
        val project = host.openProject(folder)

        val entity = EntitySearch.getInstance(project).projectWrapEntities.single()
        assertEquals("com.example.Owner", entity.fqn)
        assertEquals(listOf("id"), entity.idAttributes.map { it.name })
        // Neither field has a column annotation, so each column is expected to equal its field
        // name. The fields are listed in declaration order, with the id included.
        assertEquals(listOf("id" to "id", "firstName" to "firstName"), entity.attributes.map { it.name to it.column })
    }
}
