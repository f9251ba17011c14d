/*
 * Builds small Jakarta Persistence projects in a temp folder and checks attributes both ways. One
 * test writes an id attribute into an entity class through EntityWriter; the other reads a
 * Currency constraint back through EntityPsi. Sources are written before the project opens, so
 * JavaPsiFacade finds the classes. The host is disposed after every test.
 */
package com.telsaria.ampjpb.backend.ed

import com.intellij.openapi.command.WriteCommandAction
import com.intellij.openapi.util.Disposer
import com.intellij.psi.JavaPsiFacade
import com.intellij.psi.search.GlobalSearchScope
import com.telsaria.ampjpb.model.Datatypes
import com.telsaria.ampjpb.model.EntityAttribute
import com.telsaria.ampjpb.model.EntityAttributeModel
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

class EntityAnnotatedAttributeTest {
    private val host = ExampleHost()

    @AfterEach
    fun tearDown() = Disposer.dispose(host)

    @Test
    fun `an id attribute is written with its annotation on a line of its own, imported`(@TempDir folder: Path) {
        // Writes the persistence annotations that the entity sources below import.
        folder.writeJakartaPersistence()
        val source = folder.write("src/main/java/com/example/Visit.java", """
            package com.example;
            import jakarta.persistence.Entity;
            @Entity
            public class Visit {
            }
        """)
        val project = host.openProject(folder)
        val visit = JavaPsiFacade.getInstance(project).findClass("com.example.Visit", GlobalSearchScope.allScope(project))!!
        // Setting id to true after construction marks this attribute as the identifier, which is
        // what the @Id check below looks for.
        val id = EntityAttributeModel("id", Datatypes.BasicDatatype.getInstance("java.lang.Long"), EntityAttribute.MappingType.DATATYPE).apply { this.id = true }

        // The PSI change must run inside a write command; the file read afterwards shows its
        // result.
        WriteCommandAction.runWriteCommandAction(project) {
            EntityWriter.getInstance(visit).addAttribute(EntityPsi.getInstance(visit), visit, id, -1)
        }
        val text = Files.readString(source)
        // The exact four-space indent and newline check that @Id stands on a line of its own
        // directly above the field.
        assertTrue("    @Id\n    private Long id;" in text, text)
        assertTrue("import jakarta.persistence.Id;" in text, text)
    }

    @Test
    fun `a currency constraint naming a code outside the listed units is read without its unit`(@TempDir folder: Path) {
        folder.writeJakartaPersistence()
        // Currency is declared in the project's sources with a value array and a defaulted
        // message, so the constraint on price resolves.
        folder.write("src/main/java/org/hibernate/validator/constraints/Currency.java",
            "package org.hibernate.validator.constraints;\npublic @interface Currency { String[] value(); String message() default \"\"; }")
        folder.write("src/main/java/com/example/Product.java", """
            package com.example;
            import jakarta.persistence.*;
            import org.hibernate.validator.constraints.Currency;
            @Entity
            public class Product {
                @Id
                private Long id;
                @Currency("SEK")
                private String price;
            }
        """)
        val project = host.openProject(folder)
        val product = JavaPsiFacade.getInstance(project).findClass("com.example.Product", GlobalSearchScope.allScope(project))!!
        // single fails the test unless exactly one attribute is named price.
        val price = EntityPsi.getInstance(product).attributes.single { it.name == "price" }

        // The constraint prints as bare @Currency, with nothing of its value shown.
        assertEquals(listOf("@Currency"), price.constraints.map { it.toString() })
    }
}
