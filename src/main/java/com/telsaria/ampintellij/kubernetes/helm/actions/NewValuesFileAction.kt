/*
 * Creates a new YAML values file in a Helm chart directory through the create-from-template
 * dialog, then opens it in the editor. isAvailable limits the action to chart directories.
 * actionPerformed proposes an unused name through suggestUniqueName. It also attaches
 * NameValidator, so the dialog will not close on a name whose .yaml or .yml file already exists.
 */
package com.telsaria.ampintellij.kubernetes.helm.actions

import com.telsaria.ampdepl.action.isGlobalActionPlace
import com.telsaria.ampdepl.action.isNavigatorContextMenu
import com.telsaria.ampintellij.kubernetes.KubernetesIcons
import com.telsaria.ampintellij.kubernetes.helm.isHelmChartDirectory
import com.intellij.ide.actions.CreateFileFromTemplateDialog
import com.intellij.ide.actions.CreateInDirectoryActionBase
import com.intellij.openapi.actionSystem.AnActionEvent
import com.intellij.openapi.actionSystem.CommonDataKeys
import com.intellij.openapi.fileEditor.OpenFileDescriptor
import com.intellij.openapi.ui.InputValidatorEx
import com.intellij.openapi.vfs.VirtualFile
import com.intellij.openapi.vfs.VirtualFileUtil
import com.intellij.psi.PsiFile
import com.intellij.psi.PsiManager

class NewValuesFileAction : CreateInDirectoryActionBase() {

    init {
        templatePresentation.apply {
            icon = KubernetesIcons.Helm.values
            text = "Values File"
        }
    }

    override fun actionPerformed(e: AnActionEvent) {
        val project = e.project ?: return
        val dir = e.getData(CommonDataKeys.VIRTUAL_FILE) ?: return
        val psiDir = PsiManager.getInstance(project).findDirectory(dir) ?: return

        val builder = CreateFileFromTemplateDialog.createDialog(project)
            .setTitle("New Helm Values File")
            .setDefaultText(suggestUniqueName(dir, "values"))
            .addKind("Values file", KubernetesIcons.Helm.values, "HelmValues")
            .setValidator(NameValidator(dir))

        builder.show("", null, object : CreateFileFromTemplateDialog.FileCreator<PsiFile> {
            // Creates an empty file named name.yaml; templateName is ignored.
            override fun createFile(name: String, templateName: String): PsiFile = psiDir.createFile("$name.yaml")

            override fun getActionName(name: String, templateName: String) = "Create $name.yaml"

            // Runs the creation inside a write action, which creating a PSI file requires.
            override fun startInWriteAction() = true

        }) {
            // Receives the created file, opens it and requests focus for the editor.
            OpenFileDescriptor(project, it.virtualFile).navigate(true)
        }
    }

    /**
     * Returns preferredName if neither extension is taken, otherwise the first numbered form
     * counting up from 2. For example, with values.yaml and values2.yml present it returns
     * values3.
     */
    private fun suggestUniqueName(dir: VirtualFile, preferredName: String): String {
        if (VirtualFileUtil.findFile(dir, preferredName + ".yaml") == null && VirtualFileUtil.findFile(dir, preferredName + ".yml") == null) {
            return preferredName
        }
        var idx = 2
        while (VirtualFileUtil.findFile(dir, preferredName + idx + ".yaml") != null || VirtualFileUtil.findFile(dir, preferredName + idx + ".yml") != null) {
            idx++
        }
        return preferredName + idx
    }

    override fun isAvailable(e: AnActionEvent): Boolean {
        val dir = e.getData(CommonDataKeys.VIRTUAL_FILE) ?: return false
        // Only chart directories qualify; beyond that, any one of the base class check, a global
        // action place or the navigator context menu is enough.
        return dir.isHelmChartDirectory() && (super.isAvailable(e) || e.isGlobalActionPlace() || e.isNavigatorContextMenu())
    }

    class NameValidator(val dir: VirtualFile) : InputValidatorEx {
        override fun getErrorText(inputString: String?): String = "File already exists"

        /**
         * Typing is never blocked; duplicate names are rejected only in canClose.
         */
        override fun checkInput(inputString: String?): Boolean = true

        override fun canClose(inputString: String?): Boolean {
            // Null input keeps the dialog open.
            inputString ?: return false
            return VirtualFileUtil.findFile(dir, "$inputString.yaml") == null && VirtualFileUtil.findFile(dir, "$inputString.yml") == null
        }
    }

}
