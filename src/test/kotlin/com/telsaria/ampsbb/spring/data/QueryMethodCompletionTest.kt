/*
 * Checks that a derived query method in a Spring Data repository is completed from its entity's
 * fields. The test writes minimal Jakarta Persistence and Repository sources and a Customer
 * entity, then opens the project. It builds by hand the request the IDE would make: an original
 * file, a copy with the dummy identifier put in at the caret, and an editor with its caret there.
 * It runs the completion service for the prefix findByNa and checks the lookup strings.
 */
package com.telsaria.ampsbb.spring.data

import com.intellij.codeInsight.completion.CompletionInitializationContext
import com.intellij.codeInsight.completion.CompletionParameters
import com.intellij.codeInsight.completion.CompletionService
import com.intellij.codeInsight.completion.CompletionType
import com.intellij.lang.java.JavaLanguage
import com.intellij.openapi.application.runReadAction
import com.intellij.openapi.editor.EditorFactory
import com.intellij.openapi.util.Disposer
import com.intellij.psi.PsiFileFactory
import com.intellij.psi.impl.source.PsiFileImpl
import com.telsaria.ampjpb.write
import com.telsaria.ampjpb.writeJakartaPersistence
import example.ExampleHost
import org.junit.jupiter.api.AfterEach
import org.junit.jupiter.api.Test
import org.junit.jupiter.api.io.TempDir
import java.nio.file.Path
import kotlin.test.assertTrue

class QueryMethodCompletionTest {
    private val host = ExampleHost()

    @AfterEach
    fun tearDown() = Disposer.dispose(host)

    @Test
    fun `a derived query method name typed without its parameters is completed from the entity's attributes`(@TempDir folder: Path) {
        folder.writeJakartaPersistence()
        // Repository only needs its two type parameters, so the repository below has Customer as
        // its entity type.
        folder.write("src/main/java/org/springframework/data/repository/Repository.java",
            "package org.springframework.data.repository; public interface Repository<T, ID> { }")
        // Customer has the attributes id and name, and only name starts with Na.
        folder.write("src/main/java/shop/Customer.java",
            "package shop; import jakarta.persistence.*; @Entity public class Customer { @Id private Long id; private String name; }")
        // The repository text is never written to disk; it exists only as the in-memory files
        // below.
        val repository = """
            package shop;
            import java.util.List;
            import org.springframework.data.repository.Repository;
            public interface CustomerRepository extends Repository<Customer, Long> {
                List<Customer> findByNa
            }
        """.trimIndent()
        val project = host.openProject(folder)

        // as the IDE asks for completion: a copy of the file with the dummy identifier at the caret
        val caret = repository.indexOf("findByNa") + "findByNa".length
        // The copy is linked to this original through setOriginalFile and is parsed with the dummy
        // identifier, so the element at the caret is a full identifier.
        val original = runReadAction { PsiFileFactory.getInstance(project).createFileFromText("CustomerRepository.java", JavaLanguage.INSTANCE, repository) }
        val copy = runReadAction {
            PsiFileFactory.getInstance(project).createFileFromText("CustomerRepository.java", JavaLanguage.INSTANCE,
                repository.substring(0, caret) + CompletionInitializationContext.DUMMY_IDENTIFIER + repository.substring(caret))
        }
        (copy as PsiFileImpl).setOriginalFile(original)
        // The editor holds the unchanged text, and its caret sits right after findByNa. That
        // offset works for both files because the dummy identifier is inserted at it.
        val editor = EditorFactory.getInstance().createEditor(EditorFactory.getInstance().createDocument(repository), project)
        editor.caretModel.moveToOffset(caret)
        val items = runReadAction {
            // findElementAt(caret) finds the token of the dummy identifier, which starts at the
            // caret; 1 is the invocation count of a first basic completion.
            val parameters = CompletionParameters(copy.findElementAt(caret)!!, original, CompletionType.BASIC, caret, 1, editor)
            CompletionService.complete(parameters, "findByNa").map { it.lookupString }
        }
        // The lookup strings are suffixes after findBy: Name for the name field, and NameContains
        // with a keyword appended.
        assertTrue("Name" in items && "NameContains" in items, items.toString())
    }
}
