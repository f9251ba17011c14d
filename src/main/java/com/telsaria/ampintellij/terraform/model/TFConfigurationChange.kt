/*
 * Stages edits to a base configuration and writes them back only on commitChanges. Existing
 * configuration files are opened as HCL change sessions, new configuration files are built as
 * in-memory mutable HCL files, and plain files are held as path-to-content pairs. Reads merge
 * staged and base state, while module lookups pass straight to base.
 */
package com.telsaria.ampintellij.terraform.model

import com.telsaria.ampintellij.terraform.model.hcl.TFHclFileMutable
import com.telsaria.ampintellij.terraform.model.hcl.addBlock
import com.telsaria.ampintellij.terraform.model.hcl.changes.edit
import com.telsaria.ampintellij.terraform.model.hcl.changes.startChange
import java.nio.file.Path

/**
 * Collects changes to a configuration and applies them to [base] on [commitChanges].
 */
class TFConfigurationChange(val base: TFConfiguration) : TFConfiguration {

    /**
     * One change session per existing file; these sessions are committed first in commitChanges.
     */
    private val myHclFiles = base.configurationFiles.map { it.hclFile.startChange() }

    /**
     * Keyed by HCL file name; if two files share a name, associate keeps the last one.
     */
    private val myConfigurationFiles: Map<String, TFFile> =
        myHclFiles.associate { it.name to TFFile.of(it) }
    private val myAddedConfigurationFiles: MutableMap<String, TFFile> = mutableMapOf()

    /**
     * A second call with the same name replaces the staged file; base stays unchanged until
     * commit.
     */
    override fun createConfigurationFile(fileName: String): TFFile {
        val file = TFFile(TFHclFileMutable(fileName))
        myAddedConfigurationFiles[fileName] = file
        return file
    }

    override val path: Path
        get() = base.path

    override val configurationFiles: List<TFFile>
        get() = myConfigurationFiles.values + myAddedConfigurationFiles.values

    /**
     * An existing file shadows a newly added file with the same name.
     */
    override fun findConfigurationFile(fileName: String): TFFile? =
        myConfigurationFiles[fileName] ?: myAddedConfigurationFiles[fileName]

    override val notSupportedConfigurationFiles: List<String>
        get() = base.notSupportedConfigurationFiles

    override fun getModuleConfiguration(path: String): TFConfiguration? = base.getModuleConfiguration(path)

    private val myAddedFiles: MutableMap<String, String> = mutableMapOf()

    /**
     * Staged paths count as present before they are committed.
     */
    override fun hasFileOrDirectory(relativePath: String): Boolean {
        return relativePath in myAddedFiles.keys || base.hasFileOrDirectory(relativePath)
    }

    override fun addFile(relativePath: String, content: String) {
        myAddedFiles[relativePath] = content
    }

    fun commitChanges() {
        myHclFiles.forEach { it.commit() }
        myAddedConfigurationFiles.forEach { (fileName, file) ->
            val tfFile = base.createConfigurationFile(fileName)
            // If base returns null, this staged file's blocks are not copied.
            tfFile?.hclFile?.edit {
                file.hclFile.blocks.forEach {
                    addBlock(it)
                }
            }
        }
        myAddedFiles.forEach { (path, content) ->
            base.addFile(path, content)
        }
    }
}

fun TFConfiguration.startChange(): TFConfigurationChange = TFConfigurationChange(this)

/**
 * Commits only if action returns normally; if it throws, nothing reaches base.
 */
fun TFConfiguration.edit(action: TFConfiguration.() -> Unit) {
    startChange().apply {
        action()
        commitChanges()
    }
}
