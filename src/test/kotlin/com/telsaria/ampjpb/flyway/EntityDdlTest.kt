/*
 * Tests `LiquibaseSqlGenerator.generateTableSql`, which turns the entities of a project into the
 * DDL of one named table for a chosen `DbType`. The first test checks a table with a many-to-one
 * foreign key for PostgreSQL and MySQL. The second checks the collection table of a map keyed by
 * an entity. Each test writes the Jakarta Persistence annotations it needs as source stubs before
 * opening the project.
 */
package com.telsaria.ampjpb.flyway

import com.intellij.openapi.util.Disposer
import com.telsaria.ampjpb.model.dbtype.DbType
import com.telsaria.ampjpb.write
import com.telsaria.ampjpb.writeJakartaPersistence
import example.ExampleHost
import org.junit.jupiter.api.AfterEach
import org.junit.jupiter.api.Test
import org.junit.jupiter.api.io.TempDir
import java.nio.file.Path
import kotlin.test.assertEquals
import kotlin.test.assertTrue

class EntityDdlTest {
    private val host = ExampleHost()

    @AfterEach
    fun tearDown() = Disposer.dispose(host)

    @Test
    fun `Show Entity DDL gives the table of the chosen entity`(@TempDir folder: Path) {
        // Only the annotations the entities below use are asked for. Those that need attributes
        // are written as separate stubs.
        folder.writeJakartaPersistence("Entity", "Id", "Table", "ManyToOne")
        // `strategy` refers to the enum declared on the next line, so both stubs are needed for
        // `Owner` to resolve.
        folder.write("src/main/java/jakarta/persistence/GeneratedValue.java", "package jakarta.persistence;\npublic @interface GeneratedValue { GenerationType strategy(); }")
        folder.write("src/main/java/jakarta/persistence/GenerationType.java", "package jakarta.persistence;\npublic enum GenerationType { SEQUENCE, IDENTITY }")
        // another table's sequence stays out of the chosen table's DDL (MySQL has no sequences at all)
        folder.write("src/main/java/com/example/Owner.java", "package com.example;\nimport jakarta.persistence.*;\n@Entity\n@Table(name = \"owners\")\n" +
            "public class Owner { @Id @GeneratedValue(strategy = GenerationType.SEQUENCE) private Long id; }")
        // `Pet` has a plain string field and a `@ManyToOne` to `Owner`, so its table needs a join
        // column and a foreign key to `owners`.
        folder.write("src/main/java/com/example/Pet.java", """
            package com.example;
            import jakarta.persistence.*;
            @Entity
            @Table(name = "pets")
            public class Pet {
                @Id
                private Long id;
                private String name;
                @ManyToOne
                private Owner owner;
            }
        """)
        val project = host.openProject(folder)

        // The expected DDL for `pets` maps `Long id` to `id BIGINT NOT NULL`, `String name` to
        // `VARCHAR(255)`, and `owner` to `owner_id BIGINT`. The primary key is named `pk_pets`,
        // and the foreign key `FK_PETS_ON_OWNER` points at `owners (id)`. No sequence statement
        // appears for `Owner`.
        val sql = LiquibaseSqlGenerator.getInstance(project).generateTableSql(DbType.POSTGRES, "pets")
        assertEquals("""
            CREATE TABLE pets (id BIGINT NOT NULL, name VARCHAR(255), owner_id BIGINT, CONSTRAINT pk_pets PRIMARY KEY (id));

            ALTER TABLE pets ADD CONSTRAINT FK_PETS_ON_OWNER FOREIGN KEY (owner_id) REFERENCES owners (id);
        """.trimIndent(), sql.trim())
        // For MySQL only the start of the output is checked: the table statement must come first,
        // with nothing generated ahead of it.
        val mysql = LiquibaseSqlGenerator.getInstance(project).generateTableSql(DbType.MYSQL, "pets")
        assertTrue(mysql.startsWith("CREATE TABLE pets"), mysql)
    }

    @Test
    fun `a map keyed by an entity references the key entity's own id column`(@TempDir folder: Path) {
        folder.writeJakartaPersistence("Entity", "Id", "Table", "ElementCollection")
        // `Column`, `MapKeyJoinColumn` and `CollectionTable` each need a `name` attribute, so they
        // are written here as stubs rather than by name alone.
        folder.write("src/main/java/jakarta/persistence/Column.java", "package jakarta.persistence;\npublic @interface Column { String name() default \"\"; }")
        folder.write("src/main/java/jakarta/persistence/MapKeyJoinColumn.java", "package jakarta.persistence;\npublic @interface MapKeyJoinColumn { String name() default \"\"; }")
        folder.write("src/main/java/jakarta/persistence/CollectionTable.java", "package jakarta.persistence;\npublic @interface CollectionTable { String name() default \"\"; }")
        // `Vet`'s id column is `vet_id`, not `id`, so a reference that took the field name or a
        // default column name would fail the check below.
        folder.write("src/main/java/com/example/Vet.java", "package com.example;\nimport jakarta.persistence.*;\n@Entity\n@Table(name = \"vets\")\n" +
            "public class Vet { @Id @Column(name = \"vet_id\") private Long vetId; }")
        folder.write("src/main/java/com/example/Owner.java", """
            package com.example;
            import jakarta.persistence.*;
            @Entity
            @Table(name = "owners")
            public class Owner {
                @Id
                private Long id;
                @ElementCollection
                @CollectionTable(name = "owner_notes")
                @MapKeyJoinColumn(name = "vet")
                @Column(name = "note")
                private java.util.Map<Vet, String> notes;
            }
        """)
        val project = host.openProject(folder)

        // `owner_notes` is the name given by `@CollectionTable`, so the generator is asked for a
        // table that belongs to no entity class.
        val sql = LiquibaseSqlGenerator.getInstance(project).generateTableSql(DbType.POSTGRES, "owner_notes")
        // The map key column `vet`, taken from `@MapKeyJoinColumn`, must reference `vets
        // (vet_id)`.
        assertTrue("FOREIGN KEY (vet) REFERENCES vets (vet_id);" in sql, sql)
    }
}
