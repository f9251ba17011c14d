/*
 * Defines a palette entry captioned "Secret" under compose elements, with no icon passed to the
 * base class.
 */
package com.telsaria.ampintellij.docker.compose.palette.items

import com.telsaria.ampintellij.docker.compose.palette.DockerComposePaletteCategories
import com.telsaria.ampintellij.docker.util.ui.ComingSoonDialog
import com.intellij.openapi.project.Project
import com.intellij.psi.PsiFile

class SecretItem : DockerComposePaletteItem(DockerComposePaletteCategories.COMPOSE_ELEMENTS, null) {

    override fun getCaption() = "Secret"

    /**
     * Shows a modal dialog for the project and returns. The file is never edited and the caret
     * flag is unused.
     */
    override fun actionPerformed(project: Project, psiFile: PsiFile, insertToCaretPosition: Boolean) {
        ComingSoonDialog(project).showAndGet()
    }

}
