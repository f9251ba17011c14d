/*
 * Inspector model that wraps a Liquibase XML tag in a smart pointer so that the tag can be found
 * again after edits. Every lookup goes through tagNull, which reads the pointer inside a read
 * action. Expiry and navigation use that nullable value directly, while presentation goes through
 * tag, which throws once the pointer no longer resolves.
 */
package com.telsaria.ampjpb.ui.toolwindow.inspector.item

import com.telsaria.ampintellij.ui.toolwindow.inspector.item.InspectorModel
import com.telsaria.ampjpb.liquibase.node.LiquibaseTagSection
import com.telsaria.ampjpb.util.LiquibaseConstant
import com.intellij.openapi.application.ReadAction
import com.intellij.openapi.project.Project
import com.intellij.psi.PsiElement
import com.intellij.psi.SmartPointerManager
import com.intellij.psi.SmartPsiElementPointer
import com.intellij.psi.xml.XmlTag

class LiquibaseXmlTagInspectorModel(xmlTag: XmlTag) : InspectorModel {
    val project: Project = xmlTag.project

    private val pointer: SmartPsiElementPointer<XmlTag> =
        SmartPointerManager.getInstance(project).createSmartPsiElementPointer(xmlTag)

    val tag: XmlTag
        get() = tagNull ?: throw IllegalStateException("Smart Pointer is Expired")

    private val tagNull: XmlTag?
        get() = ReadAction.compute<XmlTag?, RuntimeException> { pointer.element }

    override fun isExpired(): Boolean {
        return tagNull == null
    }

    override fun getPresentation(): InspectorModel.InfoPresentation {
        val tag = this.tag
        val presentableName = LiquibaseTagSection.getPresentableName(tag)
        val localName = tag.getLocalName()
        // When the section has no presentable name, the tag's local name is used as the display
        // name; the local name is also always passed as the type text.
        return InspectorModel.InfoPresentation(
            presentableName ?: localName, localName, LiquibaseConstant.getIconByTag(tag)
        )
    }

    override fun getPsiElement(): PsiElement? {
        return tagNull
    }
}
