/*
 * Wraps an HCL file's PSI as a file model whose blocks can be listed, added and removed. Reads run
 * inside read actions and edits inside write actions. Removal first gathers matching blocks under
 * a read action, then deletes them in a separate write action. The name is the file name without
 * its extension, so "main.tf" gives "main".
 */
package com.telsaria.ampintellij.terraform.hcl.psi

import com.telsaria.ampintellij.terraform.hcl.psi.util.createBlock
import com.telsaria.ampintellij.terraform.model.hcl.TFElementPsi
import com.telsaria.ampintellij.terraform.model.hcl.TFHclBlock
import com.telsaria.ampintellij.terraform.model.hcl.TFHclFile
import com.intellij.openapi.application.runReadAction
import com.intellij.openapi.application.runWriteAction
import com.intellij.psi.util.PsiTreeUtil
import org.intellij.terraform.hcl.psi.HCLBlock
import org.intellij.terraform.hcl.psi.HCLFile

class TFHclFilePsi private constructor(psi: HCLFile) : TFElementPsi<HCLFile>(psi), TFHclFile {

    companion object {
        fun of(psi: HCLFile) = TFElementPsi.of(psi) { TFHclFilePsi(it) }
    }

    override val blocks: List<TFHclBlock>
        get() = readActionCached("blocks") {
            // findChildrenOfType walks all descendants, so nested blocks are listed along with
            // top-level ones.
            PsiTreeUtil.findChildrenOfType(it, HCLBlock::class.java).toList().map { psi -> psi.parse() }
        } ?: listOf()

    override fun addBlock(vararg identifiers: String, init: TFHclBlock.() -> Unit): TFHclBlock = runWriteAction {
        // The init lambda runs inside the same write action, so any edits it makes are also done
        // under the write lock.
        psi.createBlock(arrayOf(*identifiers)).parse().apply(init)
    }

    override fun removeBlocks(condition: (TFHclBlock) -> Boolean) {
        val blocks = runReadAction {
            PsiTreeUtil.findChildrenOfType(psi, HCLBlock::class.java).toList().filter { condition(it.parse()) }
        }

        runWriteAction {
            // The matches can include blocks nested in other matches. Deleting an outer block
            // invalidates the inner ones, and the isValid check skips those.
            blocks.forEach { if (it.isValid) it.delete() }
        }
    }

    override val name: String
        get() = psi.virtualFile.nameWithoutExtension

}
