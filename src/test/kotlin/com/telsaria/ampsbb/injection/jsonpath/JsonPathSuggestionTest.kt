/*
 * Opens two test sources in real editors and collects the text of every EditorNotificationPanel
 * found under each editor's parent component. OrderTest imports MockMvc and statically imports
 * jsonPath. PlainTest imports only java.util.List. The map of strip texts per file is compared in
 * one assertion, so a strip on PlainTest or different wording on OrderTest fails the same way.
 */
package com.telsaria.ampsbb.injection.jsonpath

import com.intellij.openapi.fileEditor.FileEditorManager
import com.intellij.openapi.fileEditor.impl.FileEditorManagerImpl
import com.intellij.openapi.util.Disposer
import com.intellij.openapi.vfs.LocalFileSystem
import com.intellij.ui.EditorNotificationPanel
import com.telsaria.ampjpb.write
import example.ExampleHost
import org.junit.jupiter.api.AfterEach
import org.junit.jupiter.api.Test
import org.junit.jupiter.api.io.TempDir
import java.awt.Component
import java.awt.Container
import java.nio.file.Path
import javax.swing.SwingUtilities
import kotlin.test.assertEquals

/** A test class that imports MockMvc's jsonPath gets the JSONPath suggestion strip above its editor; one without it gets none. */
class JsonPathSuggestionTest {
    private val host = ExampleHost()

    @AfterEach
    fun tearDown() = Disposer.dispose(host)

    @Test
    fun `the JSONPath strip shows on a MockMvc test using jsonPath only`(@TempDir folder: Path) {
        folder.write("pom.xml", "<project><modelVersion>4.0.0</modelVersion><groupId>com.example</groupId><artifactId>shop</artifactId><version>1</version></project>")
        // The code never has to compile or run: only its imports and the jsonPath call are there
        // for the strip to react to.
        folder.write("src/test/java/com/example/OrderTest.java", """
            package com.example;

            import org.springframework.test.web.servlet.MockMvc;
            import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.jsonPath;

            class OrderTest {
                MockMvc mockMvc;
                void order() throws Exception { mockMvc.perform(null).andExpect(jsonPath("$.item").value("book")); }
            }
        """)
        folder.write("src/test/java/com/example/PlainTest.java", "package com.example;\n\nimport java.util.List;\n\nclass PlainTest {\n}")
        val project = host.openProject(folder)
        val strips = mutableMapOf<String, List<String?>>()
        SwingUtilities.invokeAndWait {
            // The cast to FileEditorManagerImpl gives access to openFile with a focus flag.
            val manager = FileEditorManager.getInstance(project) as FileEditorManagerImpl
            for (name in listOf("OrderTest.java", "PlainTest.java")) {
                // refreshAndFindFileByNioFile makes the file system see files written after the
                // project opened. The !! fails if the file is still not found.
                val file = LocalFileSystem.getInstance().refreshAndFindFileByNioFile(folder.resolve("src/test/java/com/example/$name"))!!
                // single() expects exactly one editor for each opened Java file.
                val editor = manager.openFile(file, true).single()
                // Strips sit above the editor component, so the search starts at its parent. A
                // panel's text may be null, hence List<String?>.
                strips[name] = components(editor.component.parent).filterIsInstance<EditorNotificationPanel>().map { it.text }
            }
        }
        // PlainTest must map to an empty list, which is different from having no entry at all.
        assertEquals(mapOf("OrderTest.java" to listOf("The JSONPath plug-in supports this file."), "PlainTest.java" to emptyList<String?>()), strips)
    }

    /**
     * Returns the component itself followed by all its descendants, depth first. Components that
     * are not Containers end the recursion.
     */
    private fun components(c: Component): List<Component> = listOf(c) + ((c as? Container)?.components?.flatMap(::components) ?: emptyList())
}
