/*
 * Checks that the editor banner for an expired trial stays hidden when no licence was ever
 * recorded. A minimal Maven project with one Java source is opened, and the provider is built by
 * hand for that project. Its model for the source's PSI file must be null while the licence info
 * reads NONE.
 */
package com.telsaria.ampsbb.welcome

import com.intellij.openapi.util.Disposer
import com.intellij.openapi.vfs.LocalFileSystem
import com.intellij.psi.PsiManager
import com.telsaria.ampjpb.ui.toolwindow.structure.node2.JpaSectionUtils
import com.telsaria.ampsbb.trial.AmplicodeTrialExpiredNotificationProvider
import example.ExampleHost
import org.junit.jupiter.api.AfterEach
import org.junit.jupiter.api.Test
import org.junit.jupiter.api.io.TempDir
import java.nio.file.Files
import java.nio.file.Path
import kotlin.test.assertEquals
import kotlin.test.assertNull

class TrialExpiredNotificationTest {
    private val host = ExampleHost()

    @AfterEach
    fun tearDown() = Disposer.dispose(host)

    @Test
    fun `a user who never had a licence gets no trial-expired banner on a source file`(@TempDir folder: Path) {
        Files.writeString(folder.resolve("pom.xml"), "<project/>")
        val source = Files.createDirectories(folder.resolve("src/main/java/com/example")).resolve("ShopApplication.java")
        Files.writeString(source, "package com.example;\n\npublic class ShopApplication {}\n")
        val project = host.openProject(folder)
        // plugin.xml registers it; the example host keeps editorNotificationProvider application-wide, where a provider
        // taking the project cannot be created, so it is created here as the host does per project
        val provider = AmplicodeTrialExpiredNotificationProvider(project)

        val psiFile = PsiManager.getInstance(project).findFile(LocalFileSystem.getInstance().findFileByNioFile(source)!!)!!
        // The precondition is asserted first, so a failure of the next check can only come from
        // the provider and not from a licence state other than NONE.
        assertEquals(JpaSectionUtils.LicenceInfo.NONE, JpaSectionUtils.getLicenseInfo())
        // A null model from createModel means no banner is shown for this file.
        assertNull(provider.createModel(psiFile))
    }
}
