package com.telsaria.ampsbb.create.wizard

import com.intellij.ide.wizard.AbstractNewProjectWizardStep
import com.intellij.ide.wizard.NewProjectWizardBaseData
import com.intellij.openapi.command.WriteCommandAction
import com.intellij.openapi.observable.properties.GraphProperty
import com.intellij.openapi.project.Project
import com.intellij.openapi.util.io.NioPathUtil
import com.intellij.openapi.vfs.LocalFileSystem
import com.intellij.openapi.vfs.VirtualFile
import com.intellij.psi.XmlElementFactory
import java.nio.file.Path
import java.nio.file.Paths
import kotlin.collections.listOf
import kotlin.io.path.invariantSeparatorsPathString
import org.jetbrains.idea.maven.dom.MavenDomUtil
import org.jetbrains.idea.maven.dom.model.MavenDomProjectModel
import org.jetbrains.idea.maven.project.MavenProject
import org.jetbrains.idea.maven.project.MavenProjectsManager

class AddModuleToRootStep(val parent: NewSpringBuddyWizardStep) : AbstractNewProjectWizardStep(parent),
    NewProjectWizardBaseData {
    /** Directory of the root project the current module is being added to. */
    private val initRootModulePath: String = context.projectFileDirectory
    /** Path of the new module relative to the root project directory, with `/` separators, e.g. `new_module`. */
    private val moduleRelativePathAndName by lazy {
        // An empty root path makes the relativize use an empty base, so the result is not a path
        // under the root.
        var parentLocation = NioPathUtil.toNioPathOrNull(initRootModulePath)?.invariantSeparatorsPathString ?: ""
        // For example, a root of /work/app and a result path of /work/app/svc/api give svc/api.
        var modulePath = Paths.get(parentLocation).normalize().relativize(parent.projectOrModuleResultPath)
        modulePath.invariantSeparatorsPathString.removePrefix("/")
    }

    /**
     * When adding a module to an existing project, registers the new module in the root pom.xml
     * (if the root pom.xml exists) and lets Maven manage the new module.
     */
    override fun setupProject(project: Project) {
        // New projects have no parent pom to update, so only adding a module to an existing
        // project goes on.
        if (context.isCreatingNewProject) return

        // Without a root pom.xml there is nothing to register the module in.
        val rootPomVFile = LocalFileSystem.getInstance().findFileByPath(initRootModulePath)?.findChild("pom.xml") ?: return
        val mavenManager = MavenProjectsManager.getInstance(project)

        MavenDomUtil.getMavenDomProjectModel(project, rootPomVFile)?.let { mavenDom ->
            //     Write element module
            WriteCommandAction.runWriteCommandAction(
                project,
                "Add a new module '${parent.name}'",
                null,
                { updateParentPom(mavenDom, mavenManager, rootPomVFile, project) }
            )
        }
    }

    override val nameProperty: GraphProperty<String>
        get() = parent.nameProperty

    override var name: String
        get() = parent.name
        set(value) {
            parent.name = value
        }

    override val pathProperty: GraphProperty<String>
        get() = parent.pathProperty

    override var path: String
        get() = parent.path
        set(value) {
            parent.path = value
        }

    override val contentEntryPath: String
        get() = parent.contentEntryPath

    override val projectPath: Path
        get() = parent.projectPath

    private fun updateParentPom(
        mavenDom: MavenDomProjectModel,
        mavenManager: MavenProjectsManager,
        rootPomVFile: VirtualFile,
        project: Project
    ) {
        // A parent with modules needs pom packaging, and any packaging it already had is
        // overwritten.
        mavenDom.packaging.ensureTagExists()?.run {
            value.setText("pom")
        }

        mavenDom.modules.ensureTagExists()?.run {
            // This check stops a duplicate entry when the wizard is run again for the same path.
            val alreadyAdded = findSubTags("module").any { it.value.text == moduleRelativePathAndName }

            if (!alreadyAdded) {
                addSubTag(
                    XmlElementFactory.getInstance(project)
                        .createTagFromText("<module>$moduleRelativePathAndName</module>"),
                    false
                )
            }
        }
        //     Add the pom file of the new module as a managed file of Maven Projects Manager & update the root module
        val justGeneratedVFile = LocalFileSystem.getInstance().refreshAndFindFileByNioFile(parent.projectOrModuleResultPath)
        // The file system is refreshed first because the module files were just written to disk.
        justGeneratedVFile?.findChild("pom.xml")?.let {
            mavenManager.addManagedFilesOrUnignore(listOf(it))
        }
        // The forced update makes Maven reread the root pom with its new module entry.
        mavenManager.scheduleForceUpdateMavenProject(MavenProject(rootPomVFile))
    }
}
