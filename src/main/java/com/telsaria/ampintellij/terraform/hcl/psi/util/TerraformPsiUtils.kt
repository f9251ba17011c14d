/*
 * Project-level service that builds standalone HCL PSI elements. It parses short text snippets
 * into dummy files and returns the first child of each file.
 */
package com.telsaria.ampintellij.terraform.hcl.psi.util

import com.intellij.openapi.components.Service
import com.intellij.openapi.components.service
import com.intellij.openapi.project.Project
import com.intellij.psi.PsiElement
import org.intellij.terraform.config.psi.TfElementGenerator
import org.intellij.terraform.hcl.psi.HCLBlock

@Service(Service.Level.PROJECT)
class TerraformPsiUtils(val project: Project) {

    val generator: TfElementGenerator = TfElementGenerator(project)

    fun createBlock(vararg nameElements: String): HCLBlock {
        val text = createBlockFqn(*nameElements)
        // The cast expects the parsed snippet's first child to be a block.
        return generator.createDummyFile("$text {}\n").firstChild as HCLBlock
    }

    fun createLineBreak(): PsiElement {
        return generator.createDummyFile("\n").firstChild
    }

    fun createEmptyLine(): PsiElement {
        // Two newlines make a blank line, whereas createLineBreak gives a single break.
        return generator.createDummyFile("\n\n").firstChild
    }

    companion object {
        /**
         * Resolved per project through the service container.
         */
        fun getInstance(project: Project): TerraformPsiUtils {
            return project.service()
        }
    }

}
