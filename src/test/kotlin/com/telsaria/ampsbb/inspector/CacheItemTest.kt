package com.telsaria.ampsbb.inspector

import com.intellij.openapi.util.Disposer
import com.intellij.psi.JavaPsiFacade
import com.intellij.psi.search.GlobalSearchScope
import com.telsaria.ampjpb.write
import com.telsaria.ampsbb.inspector.impl.bean.controller.cache.CacheNoTransformItem
import com.telsaria.ampsbb.inspector.impl.bean.controller.cache.CacheStaleIfErrorItem
import com.telsaria.ampsbb.inspector.impl.bean.controller.cache.CacheStaleWhileRevalidateItem
import com.telsaria.ampsbb.inspector.impl.bean.method.BeanMethodInspectorModel
import example.ExampleHost
import org.junit.jupiter.api.AfterEach
import org.junit.jupiter.api.Test
import org.junit.jupiter.api.io.TempDir
import java.nio.file.Files
import java.nio.file.Path
import javax.swing.SwingUtilities
import kotlin.test.assertTrue

class CacheItemTest {
    private val host = ExampleHost()

    @AfterEach
    fun tearDown() = Disposer.dispose(host)

    @Test
    fun `a second cache row edited before the rows are rebuilt keeps the first row's edit`(@TempDir folder: Path) {
        folder.write("src/main/java/jakarta/servlet/http/HttpServletResponse.java",
            "package jakarta.servlet.http;\npublic interface HttpServletResponse { void addHeader(String name, String value); }")
        val source = folder.write("src/main/java/com/example/demo/PageController.java", """
            package com.example.demo;
            public class PageController {
                public String page(jakarta.servlet.http.HttpServletResponse response) {
                    response.addHeader("Cache-Control", "max-age=60");
                    return "page";
                }
            }
        """)
        val project = host.openProject(folder)
        lateinit var staleIfError: CacheStaleIfErrorItem
        lateinit var staleWhileRevalidate: CacheStaleWhileRevalidateItem
        lateinit var noTransform: CacheNoTransformItem
        SwingUtilities.invokeAndWait {
            val method = JavaPsiFacade.getInstance(project).findClass("com.example.demo.PageController", GlobalSearchScope.allScope(project))!!.methods.single()
            val model = BeanMethodInspectorModel(method)
            staleIfError = CacheStaleIfErrorItem(model)
            staleWhileRevalidate = CacheStaleWhileRevalidateItem(model)
            noTransform = CacheNoTransformItem(model)
        }
        fun waitFor(text: String) { for (i in 1..20) { if (text in Files.readString(source)) break; Thread.sleep(500) } }
        staleIfError.setValue("10")
        waitFor("stale-if-error=10")
        staleWhileRevalidate.setValue("20")
        waitFor("stale-while-revalidate=20")
        noTransform.setValue(true)
        waitFor("no-transform")
        assertTrue("\"max-age=60, no-transform, stale-while-revalidate=20, stale-if-error=10\"" in Files.readString(source), Files.readString(source))
    }
}
