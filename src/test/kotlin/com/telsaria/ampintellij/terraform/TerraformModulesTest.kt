/*
 * Tests how root Terraform modules are found in a project's index, and how command lines are built
 * for them. A module counts as a root only under certain conditions: nested module folders and
 * copies under .terraform are not roots. The command builder takes the executable from the
 * project's settings, and uses "terraform" when none is set.
 */
package com.telsaria.ampintellij.terraform

import com.intellij.openapi.util.Disposer
import com.intellij.openapi.vfs.LocalFileSystem
import com.intellij.psi.search.GlobalSearchScope
import com.telsaria.ampintellij.terraform.index.TerraformIndexUtils
import com.telsaria.ampintellij.terraform.runtime.TerraformCommandLineBuilder
import com.telsaria.ampintellij.terraform.settings.TerraformSettings
import example.ExampleHost
import org.junit.jupiter.api.AfterEach
import org.junit.jupiter.api.Test
import org.junit.jupiter.api.io.TempDir
import java.nio.file.Files
import java.nio.file.Path
import kotlin.test.assertEquals
import kotlin.test.assertTrue

class TerraformModulesTest {
    private val host = ExampleHost()

    @AfterEach
    fun tearDown() = Disposer.dispose(host)

    /**
     * Each file gets the minimal content "terraform {}".
     */
    private fun write(folder: Path, vararg names: String) = names.forEach {
        Files.createDirectories(folder.resolve(it).parent)
        Files.writeString(folder.resolve(it), "terraform {}\n")
    }

    @Test
    fun `root modules of an opened project are found and a command is built for one`(@TempDir folder: Path) {
        write(folder, "infra/main.tf", "infra/modules/net/main.tf", "infra/.terraform/modules/vpc/main.tf", "stage/app/main.tf")
        val project = host.openProject(folder)

        val roots = TerraformIndexUtils.getRootTerraformModuleDirs(project, GlobalSearchScope.projectScope(project))
        // Only infra and stage/app are roots; modules/net inside infra and the copy under
        // .terraform are not. The names are sorted because the order of the result is not fixed.
        assertEquals(listOf("app", "infra"), roots.map { it.name }.sorted())
        val vpc = LocalFileSystem.getInstance().findFileByNioFile(folder.resolve("infra/.terraform/modules/vpc"))!!
        // A module under .terraform/modules is treated as external.
        assertTrue(TerraformIndexUtils.isExternalModule(vpc))

        val line = TerraformCommandLineBuilder.create(project).withWorkDirectory(roots.first { it.name == "infra" }.path)
            .withParameters("plan", "-no-color").withExtraEnvironment(mapOf("TF_IN_AUTOMATION" to "1")).createCommandLine()
        // With no path set in the settings, the bare name "terraform" is used.
        assertEquals("terraform", line.exePath)
        assertEquals(listOf("plan", "-no-color"), line.parametersList.list)
        assertEquals(folder.resolve("infra").toFile(), line.workDirectory)
        // The extra variable is added to the command line's environment.
        assertEquals("1", line.environment["TF_IN_AUTOMATION"])
    }

    @Test
    fun `the project's Terraform path is run when set`(@TempDir folder: Path) {
        val project = host.openProject(folder)
        // The settings state is changed in place, so the builder created afterwards uses this
        // path.
        TerraformSettings.getState(project).exePath = "/opt/tf/terraform"
        assertEquals("/opt/tf/terraform", TerraformCommandLineBuilder.create(project).createCommandLine().exePath)
    }
}
