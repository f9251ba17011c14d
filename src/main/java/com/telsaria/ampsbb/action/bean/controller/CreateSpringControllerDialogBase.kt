/*
 * Base dialog that generates a controller class from a J2EE file template into a chosen source
 * root and package. The source root and package rows are hidden when the dialog is opened from the
 * project tree. The class name row is always shown, followed by any rows a subclass adds in
 * after(). Validation requires a selected source root and rejects a qualified name that already
 * resolves in project scope. On OK, the file is written inside a write command, subclasses add
 * template properties through tuneProperties, and the created element is kept in result.
 */
package com.telsaria.ampsbb.action.bean.controller

import com.telsaria.ampintellij.ui.component.SPackageNameReferenceEditorCombo
import com.telsaria.ampintellij.ui.dialog.HDialogWrapper
import com.telsaria.ampintellij.util.SourcesUtils
import com.telsaria.ampintellij.util.slowOrNonBlocking
import com.telsaria.ampjpb.ui.SourceRootField
import com.telsaria.ampjpb.util.DirectoryUtil
import com.telsaria.ampsbb.util.bind
import com.intellij.ide.fileTemplates.FileTemplateManager
import com.intellij.ide.fileTemplates.FileTemplateUtil
import com.intellij.openapi.command.WriteCommandAction
import com.intellij.openapi.observable.properties.PropertyGraph
import com.intellij.openapi.project.Project
import com.intellij.openapi.ui.ValidationInfo
import com.intellij.openapi.util.Computable
import com.intellij.openapi.util.text.StringUtil
import com.intellij.psi.JavaDirectoryService
import com.intellij.psi.JavaPsiFacade
import com.intellij.psi.PsiDirectory
import com.intellij.psi.PsiElement
import com.intellij.psi.search.GlobalSearchScope
import com.intellij.ui.dsl.builder.AlignX
import com.intellij.ui.dsl.builder.Panel
import com.intellij.ui.dsl.builder.bindText
import com.intellij.ui.dsl.builder.panel
import com.intellij.util.PsiNavigateUtil
import javax.swing.JComponent
import java.util.Properties

abstract class CreateSpringControllerDialogBase(
    project: Project, val directory: PsiDirectory, private val isProjectTree: Boolean
) : HDialogWrapper(project) {

    private val graph = PropertyGraph()
    /**
     * Defaults to the qualified name of the starting directory's package, or an empty string when
     * that directory has no package.
     */
    private val packageNameProperty = graph.lazyProperty {
        JavaDirectoryService.getInstance().getPackage(directory)?.qualifiedName ?: ""
    }
    private val classNameProperty = graph.lazyProperty { "NewController" }
    private val sourceRootField = SourceRootField(project, SourcesUtils.getSuitableDestinationSourceRoots(project), directory)

    var className: String
        get() = classNameProperty.get()
        set(value) = classNameProperty.set(value)

    var result: PsiElement? = null

    abstract fun getTemplateName(): String

    override fun createCenterPanel(): JComponent = panel {

        this.row("Source root:") {
            cell(sourceRootField).align(AlignX.FILL)
        }.visible(!isProjectTree)
        this.row("Package:") {
            val packageNameField = SPackageNameReferenceEditorCombo(
                packageNameProperty.get(), project,
                "com.telsaria.ampsbb.bean.controller.CreateSpringControllerDialog.package",
                "Package Name"
            ).bind(packageNameProperty)
            cell(packageNameField).align(AlignX.FILL)
        }.visible(!isProjectTree)

        this.row("Class name:") {
            textField()
                .bindText(classNameProperty)
                .align(AlignX.FILL)
                .focused()
        }
        after()
    }

    open fun Panel.after() {

    }

    open fun tuneProperties(properties: Properties) = Unit

    override fun doValidateAll(): List<ValidationInfo> {
        // With an empty package, getQualifiedName yields only the class name, so an empty package
        // and NewController check for NewController.
        val fqn = StringUtil.getQualifiedName(packageNameProperty.get(), classNameProperty.get())
        val result = mutableListOf<ValidationInfo>()
        result += super.doValidateAll()
        if (sourceRootField.selectedDirectory == null) {
            result += ValidationInfo("Select source root", sourceRootField)
        }
        // Class lookup needs read access and may be slow
        slowOrNonBlocking(Computable {
            if (
                JavaPsiFacade.getInstance(project)
                    .findClass(fqn, GlobalSearchScope.projectScope(project)) != null
            ) {
                result += ValidationInfo("Class $fqn already exists")
            }
        })
        return result
    }

    override fun doOKAction() {
        val template = FileTemplateManager.getInstance(project).getJ2eeTemplate(getTemplateName())
        // Without a selected source root nothing is created and the dialog stays open, because
        // super.doOKAction is never reached.
        val sourceRoot = sourceRootField.selectedDirectory ?: return
        WriteCommandAction.runWriteCommandAction(project, Runnable {
            val packageName = packageNameProperty.get()

            // An empty package writes straight into the source root; otherwise the package
            // directories are found or created under it, so com.example maps to com/example.
            val targetDirectory = if (packageName.isEmpty()) {
                sourceRoot
            } else {
                DirectoryUtil.findOrCreatePackageDirectory(sourceRoot, packageName)!!
            }

            val properties = Properties()
            properties["NAME"] = classNameProperty.get()
            properties["PACKAGE_NAME"] = packageName

            // Runs after NAME and PACKAGE_NAME are set, so a subclass can add keys such as DOMAIN
            // or overwrite these two.
            tuneProperties(properties)
            val pc = FileTemplateUtil.createFromTemplate(template,
                "${classNameProperty.get()}.java", properties, targetDirectory)
            PsiNavigateUtil.navigate(pc)
            // Assigned before super.doOKAction closes the dialog, so result is already set once
            // the dialog closes with OK.
            this.result = pc
        })
        super.doOKAction()
    }
}
