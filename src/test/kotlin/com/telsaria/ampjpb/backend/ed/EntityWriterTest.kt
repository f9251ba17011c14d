package com.telsaria.ampjpb.backend.ed

import com.intellij.openapi.command.WriteCommandAction
import com.intellij.openapi.util.Disposer
import com.intellij.psi.JavaPsiFacade
import com.intellij.psi.search.GlobalSearchScope
import com.telsaria.ampjpb.model.Datatypes
import com.telsaria.ampjpb.model.Entity
import com.telsaria.ampjpb.model.EntityAttribute
import com.telsaria.ampjpb.model.EntityAttributeModel
import com.telsaria.ampjpb.model.EntityModel
import com.telsaria.ampjpb.model.NamedQuery
import com.telsaria.ampjpb.model.EntityPsi
import com.telsaria.ampjpb.write
import com.telsaria.ampjpb.writeJakartaPersistence
import example.ExampleHost
import org.junit.jupiter.api.AfterEach
import org.junit.jupiter.api.Test
import org.junit.jupiter.api.io.TempDir
import java.nio.file.Files
import java.nio.file.Path
import kotlin.test.assertEquals
import kotlin.test.assertTrue

class EntityWriterTest {
    private val host = ExampleHost()

    @AfterEach
    fun tearDown() = Disposer.dispose(host)

    @Test
    fun `a new basic attribute is written into the entity class`(@TempDir folder: Path) {
        folder.writeJakartaPersistence()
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
        val attribute = EntityAttributeModel("firstName", Datatypes.BasicDatatype.getInstance("java.lang.String"), EntityAttribute.MappingType.DATATYPE)

        WriteCommandAction.runWriteCommandAction(project) {
            EntityWriter.getInstance(owner).addAttribute(EntityPsi.getInstance(owner), owner, attribute, -1)
        }
        // The model read again from the PSI lists the new field after id, in declaration order.
        assertTrue("    private String firstName;" in Files.readString(source))
        assertEquals(listOf("id", "firstName"), EntityPsi.getInstance(owner).attributes.map { it.name })
    }

    @Test
    fun `a column mapped as Todo is written as a comment that names it and is found again`(@TempDir folder: Path) {
        folder.writeJakartaPersistence()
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
        val attribute = EntityAttributeModel("legacyCode", Datatypes.BasicDatatype.getInstance("java.lang.String"), EntityAttribute.MappingType.DATATYPE)
            .apply { column = "legacy_code"; isTodoComment = true }

        WriteCommandAction.runWriteCommandAction(project) {
            EntityWriter.getInstance(owner).addAttribute(EntityPsi.getInstance(owner), owner, attribute, -1)
        }
        val text = Files.readString(source)
        assertTrue(Regex("""/\* TODO \[Reverse Engineering] create field to map the 'legacy_code' column\n[^/]*private java.lang.String legacyCode;\s*\*/\n}""") in text, text)
        // isCommentedAttr must find the attribute again inside that comment.
        assertTrue(EntityWriter.getInstance(owner).isCommentedAttr(owner, attribute))
    }

    @Test
    fun `attributes added in one go go after the last field, inside the class`(@TempDir folder: Path) {
        folder.writeJakartaPersistence()
        val source = folder.write("src/main/java/com/example/Owner.java", """
            package com.example;
            import jakarta.persistence.*;
            @Entity
            public class Owner {
                @Id
                private Long id;

                public Long getId() {
                    return id;
                }
            }
        """)
        val project = host.openProject(folder)
        val owner = JavaPsiFacade.getInstance(project).findClass("com.example.Owner", GlobalSearchScope.allScope(project))!!
        // Three String attributes, added in this order.
        val attributes = listOf("firstName", "lastName", "city")
            .map { EntityAttributeModel(it, Datatypes.BasicDatatype.getInstance("java.lang.String"), EntityAttribute.MappingType.DATATYPE) }

        WriteCommandAction.runWriteCommandAction(project) {
            // doAddAttributes takes the whole list in one call, against the entity model and the
            // class.
            EntityWriter.getInstance(owner).doAddAttributes(EntityPsi.getInstance(owner).model as Entity, owner, attributes)
        }
        val text = Files.readString(source)
        // The three fields must follow id in list order, with getFirstName as the next member
        // after city.
        assertTrue(Regex("""Long id;\s+private String firstName;\s+private String lastName;\s+private String city;\s+public String getFirstName""") in text, text)
        // The file must still end with getId and the class's closing brace, so nothing was written
        // after the class.
        assertTrue(text.endsWith("return id;\n    }\n}\n"), text)
    }

    @Test
    fun `an entity marked audited gets a bare Audited annotation, which has no name member`(@TempDir folder: Path) {
        folder.writeJakartaPersistence()
        // Audited is declared with no members, so it has to be written bare.
        folder.write("src/main/java/org/hibernate/envers/Audited.java", "package org.hibernate.envers;\npublic @interface Audited {}")
        val source = folder.write("src/main/java/com/example/Owner.java", """
            package com.example;
            import jakarta.persistence.*;
            @Entity(name = "Owner")
            public class Owner {
                @Id
                private Long id;
            }
        """)
        val project = host.openProject(folder)
        val owner = JavaPsiFacade.getInstance(project).findClass("com.example.Owner", GlobalSearchScope.allScope(project))!!
        val entity = EntityPsi.getInstance(owner).model as EntityModel
        entity.isAudited = true

        WriteCommandAction.runWriteCommandAction(project) {
            EntityWriter.getInstance(owner).commitEntityToPsiWithoutAttribute(entity, owner)
        }
        val text = Files.readString(source)
        // The text must contain Audited but never Audited followed by an opening parenthesis.
        assertTrue("Audited" in text && "Audited(" !in text, text)
    }

    @Test
    fun `a renamed attribute keeps no accessors under its old name`(@TempDir folder: Path) {
        folder.writeJakartaPersistence()
        val source = folder.write("src/main/java/com/example/Owner.java", """
            package com.example;
            import jakarta.persistence.*;
            @Entity
            public class Owner {
                @Id
                private Long id;

                private String name;

                public String getName() {
                    return name;
                }

                public void setName(String name) {
                    this.name = name;
                }
            }
        """)
        val project = host.openProject(folder)
        val owner = JavaPsiFacade.getInstance(project).findClass("com.example.Owner", GlobalSearchScope.allScope(project))!!
        val renamed = EntityAttributeModel("title", Datatypes.BasicDatatype.getInstance("java.lang.String"), EntityAttribute.MappingType.DATATYPE)

        WriteCommandAction.runWriteCommandAction(project) {
            // The field found under the name "name" is committed with a model named title, so the
            // writer renames it.
            EntityWriter.getInstance(owner).commitAttributeToPsi(EntityPsi.getInstance(owner), renamed, owner.findFieldByName("name", false)!!)
        }
        val text = Files.readString(source)
        // The field and its getter take the new name, and neither old accessor may remain.
        assertTrue("private String title;" in text && "getTitle()" in text && "getName" !in text && "setName" !in text, text)
    }

    @Test
    fun `a named query added beside a lone one keeps both in the container`(@TempDir folder: Path) {
        // Only these four annotations are written for this test, the two named query ones among
        // them.
        folder.writeJakartaPersistence("Entity", "Id", "NamedQuery", "NamedQueries")
        val source = folder.write("src/main/java/com/example/Owner.java", """
            package com.example;
            import jakarta.persistence.*;
            @Entity
            @NamedQuery(name = "Owner.all", query = "select o from Owner o")
            public class Owner {
                @Id
                private Long id;
            }
        """)
        val project = host.openProject(folder)
        val owner = JavaPsiFacade.getInstance(project).findClass("com.example.Owner", GlobalSearchScope.allScope(project))!!
        val entity = EntityPsi.getInstance(owner).model as EntityModel
        // namedQueries is given a new list: the existing query plus one more.
        entity.namedQueries = entity.namedQueries + NamedQuery("Owner.byId", "select o from Owner o where o.id = :id")

        WriteCommandAction.runWriteCommandAction(project) {
            EntityWriter.getInstance(owner).commitEntityToPsiWithoutAttribute(entity, owner)
        }
        val text = Files.readString(source)
        // The NamedQueries container must appear with both query names, so the lone query was kept
        // when the second was added.
        assertTrue("NamedQueries" in text && "Owner.all" in text && "Owner.byId" in text, text)
    }
}
