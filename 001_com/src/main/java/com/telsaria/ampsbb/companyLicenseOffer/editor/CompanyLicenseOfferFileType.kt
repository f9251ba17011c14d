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
     * A file counts as this type only if its reported type is this class, not by name or
     * extension.
     */
    override fun isMyFileType(file: VirtualFile) = isMyFile(file)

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
