/*
 * Plugs the compose palette into the deployment palette and offers it only in files recognised as
 * Docker Compose.
 */
package com.telsaria.ampintellij.docker.compose.palette

import com.telsaria.ampdepl.toolwindow.palette.DeploymentPaletteProvider
import com.telsaria.ampintellij.docker.compose.psi.isDockerCompose
import com.intellij.openapi.editor.Editor
import com.intellij.psi.PsiFile

class DockerComposePaletteProvider : DeploymentPaletteProvider {

    override fun isPaletteAvailable(file: PsiFile, editor: Editor) = file.isDockerCompose()

    /**
     * Returns the same shared list for every file and editor.
     */
    override fun findItems(file: PsiFile, editor: Editor) = DockerComposePaletteItems.ITEMS

    override fun getDesignerKey() = "dockerComposeDesigner"

}
