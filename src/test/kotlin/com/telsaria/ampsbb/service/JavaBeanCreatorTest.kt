/*
 * Writes a minimal Maven project that holds one abstract class with a protected constructor and an
 * abstract method, then opens it through ExampleHost. On the Swing event thread, it looks up the
 * package directory and the class and has JavaBeanCreator make MyHandler in that package with the
 * class as its superclass. It then checks the generated file's text for the copied constructor
 * with its super call and for the overriding method.
 */
package com.telsaria.ampsbb.service

import com.intellij.openapi.application.runReadAction
import com.intellij.openapi.util.Disposer
import com.intellij.openapi.vfs.LocalFileSystem
import com.intellij.psi.JavaPsiFacade
import com.intellij.psi.PsiManager
import com.intellij.psi.search.GlobalSearchScope
import com.telsaria.ampjpb.write
import example.ExampleHost
import org.junit.jupiter.api.AfterEach
import org.junit.jupiter.api.Test
import org.junit.jupiter.api.io.TempDir
import java.nio.file.Path
import javax.swing.SwingUtilities
import kotlin.test.assertTrue

/** A new bean extending a class gets the class's constructors, passing on to super, and its abstract methods. */
class JavaBeanCreatorTest {
    /**
     * Each test gets its own host, which tearDown disposes so the opened project is released.
     */
    private val host = ExampleHost()

    @AfterEach
    fun tearDown() = Disposer.dispose(host)

    @Test
    fun `a bean extending a class gets its constructors and abstract methods`(@TempDir folder: Path) {
        folder.write("pom.xml", "<project><modelVersion>4.0.0</modelVersion><groupId>com.example</groupId><artifactId>demo</artifactId><version>1</version></project>")
        folder.write("src/main/java/com/example/BaseHandler.java", """
            package com.example;
            public abstract class BaseHandler {
                protected BaseHandler(String target, java.util.List<String> roles) {}
                public abstract String handle(java.util.Map<String, Integer> counts);
            }
        """)
        val project = host.openProject(folder)
        var text = ""
        // The creator runs on the event thread, so its result is handed back through the captured
        // text variable.
        SwingUtilities.invokeAndWait {
            val dir = PsiManager.getInstance(project).findDirectory(LocalFileSystem.getInstance().refreshAndFindFileByPath("$folder/src/main/java/com/example")!!)!!
            val base = runReadAction { JavaPsiFacade.getInstance(project).findClass("com.example.BaseHandler", GlobalSearchScope.allScope(project)) }
            text = JavaBeanCreator(project).createComponent(dir, "com.example", "MyHandler", base, listOf()).containingFile.text
        }
        // The expected text shows java.util.List shortened to List and the parameters passed to
        // super in order; the override is expected as Map<String,Integer>, with no space after the
        // comma.
        val constructor = "protected MyHandler(String target, List<String> roles) {\n        super(target, roles);\n    }"
        assertTrue(constructor in text && "@Override\n    public String handle(Map<String,Integer> counts)" in text, text)
    }
}
