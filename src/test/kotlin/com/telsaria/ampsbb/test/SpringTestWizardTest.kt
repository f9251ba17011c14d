package com.telsaria.ampsbb.test

import com.intellij.openapi.application.ReadAction
import com.intellij.openapi.extensions.AreaInstance
import com.intellij.openapi.extensions.ExtensionPointName
import com.intellij.openapi.module.ModuleManager
import com.intellij.openapi.util.Disposer
import com.intellij.openapi.vfs.LocalFileSystem
import com.intellij.psi.JavaPsiFacade
import com.intellij.psi.PsiManager
import com.intellij.psi.search.GlobalSearchScope
import com.telsaria.ampjpb.model.SourceLanguage
import com.telsaria.ampjpb.ui.SourceLanguageRadioButtonPanelFactory
import com.telsaria.ampsbb.delegate.model.psi.PsiTypeWrapper
import com.telsaria.ampsbb.model.spring.controller.EndpointParam
import com.telsaria.ampsbb.model.spring.controller.RequestMethod
import com.telsaria.ampsbb.service.security.EndpointInfo
import com.telsaria.ampsbb.service.security.EndpointScope
import com.telsaria.ampsbb.test.context.TestContextProvider
import com.telsaria.ampsbb.test.delegate.mockmvc.WebTestParameterModel
import com.telsaria.ampsbb.test.gui.wizard.TestGenerationContext
import com.telsaria.ampsbb.test.gui.wizard.steps.TestGenerationStep
import com.telsaria.ampsbb.test.help.loadHtmlFromClassPath
import com.telsaria.ampsbb.test.service.impl.java.JavaTestTemplates
import example.ExampleHost
import org.junit.jupiter.api.AfterEach
import org.junit.jupiter.api.Test
import org.junit.jupiter.api.io.TempDir
import java.nio.file.Files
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

    @Test
    fun `a RestTemplate POST test of an endpoint returning a map names the raw class and passes its request parameters`(@TempDir folder: Path) {
        Files.createDirectories(folder.resolve("src/main/java/com/example"))
        Files.writeString(folder.resolve("src/main/java/com/example/C.java"),
            "package com.example;\npublic class C {\n    public java.util.Map<String, Integer> update(String q, String body) { return null; }\n}\n")
        val project = host.openProject(folder)
        val text = ReadAction.compute<String, RuntimeException> {
            val method = JavaPsiFacade.getInstance(project).findClass("com.example.C", GlobalSearchScope.projectScope(project))!!.methods.single()
            val (q, body) = method.parameterList.parameters
            val params = listOf(WebTestParameterModel("q", EndpointParam.RequestParam(q), true, PsiTypeWrapper(q.type)),
                WebTestParameterModel("body", EndpointParam.RequestBody(body), true, PsiTypeWrapper(body.type)))
            JavaTestTemplates(project).restTemplateTestCase(EndpointInfo("/c", null, EndpointScope.REST, method), params, null,
                method.returnType!!, RequestMethod.POST, "restTemplate", false)
        }
        assertTrue("/c?q={q}\",\n" in text && "java.util.Map.class,\nq\n)" in text, text)
    }

    @Test
    fun `a wizard step disposed directly runs its dispose once`(@TempDir folder: Path) {
        Files.writeString(folder.resolve("pom.xml"), "<project/>")
        val project = host.openProject(folder)
        val directory = PsiManager.getInstance(project).findDirectory(LocalFileSystem.getInstance().findFileByNioFile(folder)!!)!!
        var disposals = 0
        val step = object : TestGenerationStep(TestGenerationContext(ModuleManager.getInstance(project).modules.first(), directory)) {
            override fun getCaption() = "Step"
            override fun getHelpId(): String? = null
            override fun dispose() { disposals++; super.dispose() }
        }
        step.dispose()
        assertEquals(1, disposals)
    }
}
