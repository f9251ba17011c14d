/*
 * Checks the JPQL language support: files ending in .jpql go through the registered file type and
 * parser, and the tests inspect the PSI that comes out. The parse helper writes each query to its
 * own file, opens the folder and returns the PSI files in query order. The first test walks the
 * tree of a valid query down to its alias and resolves an alias usage. The second checks that
 * broken queries still keep all their text and carry error elements.
 */
package com.telsaria.jpql.ql

import com.intellij.openapi.util.Disposer
import com.intellij.openapi.vfs.LocalFileSystem
import com.intellij.psi.PsiErrorElement
import com.intellij.psi.PsiFile
import com.intellij.psi.PsiManager
import com.intellij.psi.util.PsiTreeUtil
import com.telsaria.jpql.ql.psi.JpqlComparisonExpression
import com.telsaria.jpql.ql.psi.JpqlFile
import com.telsaria.jpql.ql.psi.JpqlFromClause
import com.telsaria.jpql.ql.psi.JpqlInputParameterExpression
import com.telsaria.jpql.ql.psi.JpqlPathReferenceExpression
import com.telsaria.jpql.ql.psi.JpqlTypes
import com.telsaria.jpql.ql.psi.JpqlWhereClause
import example.ExampleHost
import org.junit.jupiter.api.AfterEach
import org.junit.jupiter.api.Test
import org.junit.jupiter.api.io.TempDir
import java.nio.file.Files
import java.nio.file.Path
import kotlin.test.assertEquals
import kotlin.test.assertIs
import kotlin.test.assertNotNull
import kotlin.test.assertNull
import kotlin.test.assertSame

class JpqlParsingTest {
    private val host = ExampleHost()

    @AfterEach
    fun tearDown() = Disposer.dispose(host)

    /** The project's *.jpql files, read through the registered file type and parser definition. */
    private fun parse(folder: Path, vararg queries: String): List<PsiFile> {
        // The index in the name keeps the files apart and lets the lookup below find them again in
        // query order; three queries become q0.jpql, q1.jpql and q2.jpql.
        queries.forEachIndexed { i, query -> Files.writeString(folder.resolve("q$i.jpql"), query) }
        val psiManager = PsiManager.getInstance(host.openProject(folder))
        return queries.indices.map { psiManager.findFile(LocalFileSystem.getInstance().findFileByNioFile(folder.resolve("q$it.jpql"))!!)!! }
    }

    @Test
    fun `a query file is parsed into its PSI tree, and an alias usage resolves to its declaration`(@TempDir folder: Path) {
        // The capital O in the where clause and the trailing line comment test both
        // case-insensitive alias lookup and that comments stay in the tree.
        val text = "select o from Owner o where O.name = :name -- by name"
        val file = assertIs<JpqlFile>(parse(folder, text).single())
        // The file text must equal the input exactly, so no character, the comment included, is
        // lost in parsing.
        assertEquals(text, file.text)
        assertNull(PsiTreeUtil.findChildOfType(file, PsiErrorElement::class.java))

        // Walks from the from clause to its single identification variable declaration and on to
        // the entity access, which carries both the entity identifier and the alias.
        val declaration = assertNotNull(PsiTreeUtil.findChildOfType(file, JpqlFromClause::class.java))
            .identificationVariableDeclarationList.single().entityAccess
        assertEquals("Owner", declaration.identifier.name)
        val alias = assertNotNull(declaration.aliasDeclaration)
        assertEquals("o", alias.name)

        val where = assertIs<JpqlComparisonExpression>(PsiTreeUtil.findChildOfType(file, JpqlWhereClause::class.java)!!.expression)
        assertEquals(JpqlTypes.EQ, where.operator)
        // The comparison has exactly two operands here; destructuring takes the path O.name on the
        // left and the parameter :name on the right.
        val (path, parameter) = where.expressionList
        assertIs<JpqlPathReferenceExpression>(path)
        assertEquals(":name", assertIs<JpqlInputParameterExpression>(parameter).namedInputParameter?.text)
        // the alias is matched without regard to case, as JPQL does
        assertSame(alias.identifier, path.identifierList.first().reference!!.multiResolve(false).single().element)
    }

    @Test
    fun `faulty queries give error elements and keep every character in the tree`(@TempDir folder: Path) {
        // Each query is broken differently: a where clause with nothing after it, a misspelt
        // leading keyword and an unmatched closing parenthesis.
        val queries = arrayOf("select o from Owner o where", "selec o from Owner o", "select o from Owner o where o.age > 1 )")
        val errors = parse(folder, *queries).mapIndexed { i, file ->
            assertEquals(queries[i], file.text)
            // Every file must hold at least one error element, and the query text is the failure
            // message so the failing query is named.
            assertNotNull(PsiTreeUtil.findChildOfType(file, PsiErrorElement::class.java), queries[i]).errorDescription
        }
        // Only the misspelt keyword's message is pinned down; the parser fails at the first token
        // and lists the statement keywords it accepts there.
        assertEquals("SELECT, UPDATE, DELETE or INSERT expected", errors[1])
    }
}
