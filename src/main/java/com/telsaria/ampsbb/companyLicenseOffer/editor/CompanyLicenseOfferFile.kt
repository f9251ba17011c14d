/*
 * Defines an in-memory, non-writable file with empty content that opens the company license offer
 * page in an HTML editor and belongs to the offer file system. Its path is the guessed project
 * directory plus the bundle-provided name.
 */
package com.telsaria.ampsbb.companyLicenseOffer.editor

import com.telsaria.ampintellij.ui.editor.html.HtmlFileType
import com.telsaria.ampsbb.msg.SpringBundle
import com.intellij.openapi.project.Project
import com.intellij.openapi.project.ProjectUtil
import com.intellij.openapi.vfs.VirtualFile
import com.intellij.openapi.vfs.VirtualFileSystem
import com.intellij.testFramework.LightVirtualFile

/**
 * Represents a temporary read-only file intended to open an Html Editor with the company license offer page.
 * */
class CompanyLicenseOfferFile(
    private val parentFile: VirtualFile? = null,
) : LightVirtualFile(NAME, CompanyLicenseOfferFileType.INSTANCE, ""), HtmlFileType {

    override fun getParent(): VirtualFile? = parentFile

    override fun isWritable(): Boolean = false
    override fun getFileSystem(): VirtualFileSystem = CompanyLicenseOfferFileSystem.instance

    companion object {
        val NAME = SpringBundle.message("companyLicenseOffer.editor.title")
        fun getPath(project: Project): String {
            val file = ProjectUtil.guessProjectDir(project)
            // If no project directory can be guessed, the path becomes "./" plus the name.
            val path = file?.path ?: "."
            return path + '/' + NAME
        }
    }

}
