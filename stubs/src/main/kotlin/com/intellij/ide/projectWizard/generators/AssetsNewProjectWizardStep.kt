// Stand-in for the IntelliJ Platform's AssetsNewProjectWizardStep: a step that collects files (assets) in
// setupAssets and writes them into the new project's folder.
package com.intellij.ide.projectWizard.generators

import com.intellij.ide.starters.local.GeneratorAsset
import com.intellij.ide.starters.local.GeneratorTemplateFile
import com.intellij.ide.wizard.AbstractNewProjectWizardStep
import com.intellij.ide.wizard.NewProjectWizardBaseData.Companion.baseData
import com.intellij.ide.wizard.NewProjectWizardStep
import com.intellij.openapi.project.Project
import com.intellij.openapi.vfs.LocalFileSystem
import java.nio.file.Files
import java.nio.file.Path
import java.nio.file.Paths

abstract class AssetsNewProjectWizardStep(parent: NewProjectWizardStep) : AbstractNewProjectWizardStep(parent) {
    private val assets = ArrayList<GeneratorAsset>()

    /** The folder the assets go to: the project's folder from the wizard. */
    var outputDirectory: String? = null

    abstract fun setupAssets(project: Project)

    fun addAssets(vararg assets: GeneratorAsset) {
        this.assets.addAll(assets)
    }

    fun addAssets(assets: Iterable<GeneratorAsset>) {
        this.assets.addAll(assets)
    }

    override fun setupProject(project: Project) {
        setupAssets(project)
        val root: Path = Paths.get(outputDirectory ?: baseData?.contentEntryPath ?: project.basePath ?: context.projectFileDirectory)
        for (asset in assets) {
            // Only template files are written; this stub skips the other asset kinds, such as
            // empty folders and resource files, which the platform's step also creates.
            if (asset !is GeneratorTemplateFile) continue
            val target = root.resolve(asset.relativePath)
            Files.createDirectories(target.parent)
            Files.writeString(target, asset.template.getText(emptyMap<String, Any>()))
        }
        LocalFileSystem.getInstance().refreshAndFindFileByNioFile(root)
    }
}
