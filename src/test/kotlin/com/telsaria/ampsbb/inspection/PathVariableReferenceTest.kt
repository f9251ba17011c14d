/*
 * Checks the references the plugin gives to path variables in Spring mappings. Minimal GetMapping
 * and PathVariable annotations are written into the project, then a controller with two handlers.
 * One handler names its variable through name = and has a mapping made of two concatenated
 * literals. The other passes the name as the annotation's value. Each literal is looked up by its
 * source text, and every resolved target is a PathVariablePsiElement. Its range is checked to
 * cover exactly the variable name within its element's text.
 */
package com.telsaria.ampsbb.inspection

import com.intellij.openapi.util.Disposer
import com.intellij.openapi.vfs.LocalFileSystem
import com.intellij.psi.PsiLiteralExpression
import com.intellij.psi.PsiManager
import com.intellij.psi.util.PsiTreeUtil
import com.telsaria.ampjpb.write
import example.ExampleHost
import org.junit.jupiter.api.AfterEach
import org.junit.jupiter.api.Test
import org.junit.jupiter.api.io.TempDir
import java.nio.file.Path
import kotlin.test.assertEquals

class PathVariableReferenceTest {
    private val host = ExampleHost()

    @AfterEach
    fun tearDown() = Disposer.dispose(host)

    @Test
    fun `path variables link a concatenated mapping, the name attribute and the placeholder`(@TempDir folder: Path) {
        val a = "src/main/java/org/springframework/web/bind/annotation"
        // Both annotations are declared in the project's own sources, so the controller's imports
        // resolve without Spring on the classpath.
        folder.write("$a/GetMapping.java", "package org.springframework.web.bind.annotation;\npublic @interface GetMapping { String[] value() default {}; }")
        folder.write("$a/PathVariable.java", "package org.springframework.web.bind.annotation;\npublic @interface PathVariable { String value() default \"\"; String name() default \"\"; }")
        val controller = folder.write("src/main/java/com/example/Pets.java", """
            package com.example;
            import org.springframework.web.bind.annotation.*;
            public class Pets {
                @GetMapping("/owners/" + "{ownerId}/pets")
                public String pets(@PathVariable(name = "ownerId") Long owner) { return ""; }
                @GetMapping("/pets/{petId}")
                public String pet(@PathVariable("petId") Long pet) { return ""; }
            }
        """)
        val project = host.openProject(folder)
        val file = PsiManager.getInstance(project).findFile(LocalFileSystem.getInstance().findFileByNioFile(controller)!!)!!
        // The keys are the literals' source text, quotes included. The two literals written as ""
        // in the return statements share a key, which no lookup uses.
        val literals = PsiTreeUtil.findChildrenOfType(file, PsiLiteralExpression::class.java).associateBy { it.text }

        // The placeholder in the later part of the concatenation is a reference to its parameter.
        val placeholder = literals.getValue("\"{ownerId}/pets\"").references.first()
        // The range is relative to the literal's text, quote included: in "{ownerId}/pets" the
        // quote is at 0 and the brace at 1, so ownerId spans 2 until 9.
        assertEquals("ownerId", placeholder.rangeInElement.substring(placeholder.element.text))
        // The placeholder resolves to the parameter's name, the literal "ownerId" in the name
        // attribute, whose range 1 until 8 skips the quotes.
        val parameter = placeholder.resolve() as PathVariablePsiElement
        assertEquals("ownerId", parameter.range.substring(parameter.element.text))
        // A name given through the name attribute refers to its placeholder, in the literal that holds it.
        val concatenated = literals.getValue("\"ownerId\"").references.first().resolve() as PathVariablePsiElement
        assertEquals("ownerId", concatenated.range.substring(concatenated.element.text))
        // The placeholder a name resolves to covers the whole variable name.
        val target = literals.getValue("\"petId\"").references.first().resolve() as PathVariablePsiElement
        assertEquals("petId", target.range.substring(target.element.text))
    }
}
