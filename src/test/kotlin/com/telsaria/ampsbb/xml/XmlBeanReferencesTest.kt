/*
 * Checks the references a Spring beans XML file gets from its attribute values. The file is
 * written and the project opened. Under a read action, every polyvariant reference in every
 * attribute value is rendered as its text, an arrow and the ids of the bean tags it resolves to.
 */
package com.telsaria.ampsbb.xml

import com.intellij.openapi.application.ReadAction
import com.intellij.openapi.util.Disposer
import com.intellij.openapi.vfs.LocalFileSystem
import com.intellij.psi.PsiManager
import com.intellij.psi.PsiPolyVariantReference
import com.intellij.psi.util.PsiTreeUtil
import com.intellij.psi.xml.XmlAttributeValue
import com.intellij.psi.xml.XmlTag
import com.telsaria.ampjpb.write
import example.ExampleHost
import org.junit.jupiter.api.AfterEach
import org.junit.jupiter.api.Test
import org.junit.jupiter.api.io.TempDir
import java.nio.file.Path
import kotlin.test.assertEquals

class XmlBeanReferencesTest {
    private val host = ExampleHost()

    @AfterEach
    fun tearDown() = Disposer.dispose(host)

    @Test
    fun `a bean reference in a beans file resolves to the bean of that id or name`(@TempDir folder: Path) {
        val xml = folder.write("src/main/resources/beans.xml", """
            <beans xmlns="http://www.springframework.org/schema/beans">
              <bean id="ds" name="mainDs, primaryDs" class="shop.Pool"/>
              <bean id="repo" class="shop.Repo">
                <property name="dataSource" ref="mainDs"/>
              </bean>
              <bean id="audit" class="shop.Repo" depends-on="ds,missing"/>
            </beans>
        """)
        val project = host.openProject(folder)

        val resolved = ReadAction.compute<List<String>, Throwable> {
            // refreshAndFindFileByNioFile makes the freshly written file known to the virtual file
            // system before the PSI lookup.
            val file = PsiManager.getInstance(project).findFile(LocalFileSystem.getInstance().refreshAndFindFileByNioFile(xml)!!)!!
            PsiTreeUtil.findChildrenOfType(file, XmlAttributeValue::class.java).flatMap { value ->
                value.references.filterIsInstance<PsiPolyVariantReference>().map { reference ->
                    reference.rangeInElement.substring(value.text) + " -> " +
                        reference.multiResolve(false).map { (it.element as XmlTag).getAttributeValue("id") }
                }
            }
        }

        // ref="mainDs" finds the bean through one of its comma-separated names, so it shows id ds.
        // depends-on yields one reference per listed bean, and missing resolves to nothing. No
        // other value in the file adds a polyvariant reference to the list.
        assertEquals(listOf("mainDs -> [ds]", "ds -> [ds]", "missing -> []"), resolved)
    }
}
