package com.telsaria.ampsbb.test

import com.intellij.openapi.extensions.AreaInstance
import com.intellij.openapi.extensions.ExtensionPointName
import com.intellij.openapi.util.Disposer
import com.telsaria.ampjpb.model.SourceLanguage
import com.telsaria.ampjpb.ui.SourceLanguageRadioButtonPanelFactory
import com.telsaria.ampsbb.test.context.TestContextProvider
import com.telsaria.ampsbb.test.help.loadHtmlFromClassPath
import example.ExampleHost
import org.junit.jupiter.api.AfterEach
import org.junit.jupiter.api.Test
import org.junit.jupiter.api.io.TempDir
import java.nio.file.Path
import kotlin.test.assertEquals
import kotlin.test.assertTrue

class SpringTestWizardTest {
    private val host = ExampleHost()

    @AfterEach
    fun tearDown() = Disposer.dispose(host)

    @Test
    fun `each test context of the Spring Test wizard shows its documentation`(@TempDir folder: Path) {
        val project = host.openProject(folder)
        val providers = ExtensionPointName<TestContextProvider<*>>("com.telsaria.ampsbb.test.testContextProvider")
            .getExtensionList(project as AreaInstance)

        assertEquals(4, providers.size)
        for (provider in providers) {
            val html = provider.presentation.documentation!!.loadHtmlFromClassPath(TestContextProvider::class.java.classLoader)
            assertTrue("<html>" in html, provider.presentation.name)
        }
    }

    @Test
    fun `a new test class is written in Java in a project without Kotlin`(@TempDir folder: Path) {
        val project = host.openProject(folder)
        assertEquals(SourceLanguage.JAVA, SourceLanguageRadioButtonPanelFactory.getRadioButtonPanel(project).selectedItem)
    }
}
