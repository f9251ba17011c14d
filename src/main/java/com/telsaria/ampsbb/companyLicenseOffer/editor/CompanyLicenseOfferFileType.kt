package com.telsaria.ampsbb.companyLicenseOffer.editor

import com.telsaria.ampintellij.CommonIcons
import com.intellij.openapi.fileEditor.FileEditor
import com.intellij.openapi.fileTypes.ex.FakeFileType
import com.intellij.openapi.vfs.VirtualFile
import javax.swing.Icon

class CompanyLicenseOfferFileType : FakeFileType() {
    override fun getName() = "CompanyLicenseOffer"

    override fun getDescription() = ""

    /**
     * Only the offer file itself counts as this type, not by name or extension. Its type is not
     * asked here, as asking it re-enters this check.
     */
    override fun isMyFileType(file: VirtualFile) = file is CompanyLicenseOfferFile

    override fun getIcon(): Icon = CommonIcons.PluginIcon

    companion object {
        val INSTANCE = CompanyLicenseOfferFileType()

        fun isMyFile(file: VirtualFile): Boolean {
            return file.fileType is CompanyLicenseOfferFileType
        }

        /**
         * Lets callers recognize the offer editor from any file editor by its file's type.
         */
        fun isMyEditor(editor: FileEditor): Boolean {
            val file = editor.file
            return isMyFile(file)
        }
    }

}
