/*
 * The tree's user object for one change tag. The tag name, presentable name and danger level are
 * fixed when the object is built, while the tag is held through a smart pointer, so xmlTag returns
 * null once the PSI element is invalidated.
 */
package com.telsaria.ampjpb.ui.liquibase

import com.telsaria.ampjpb.config.LiquibaseChange
import com.telsaria.ampjpb.liquibase.node.LiquibaseTagSection
import com.intellij.psi.SmartPointerManager
import com.intellij.psi.SmartPsiElementPointer
import com.intellij.psi.xml.XmlTag

open class ChangeModel(
    tag: XmlTag,
    val dangerLevel: LiquibaseChange.DangerLevel
) {
    val tagName: String = tag.localName
    val presentableName: String = LiquibaseTagSection.getPresentableName(tag) ?: tag.localName

    val tagPointer: SmartPsiElementPointer<XmlTag> = SmartPointerManager.createPointer(tag)

    val xmlTag: XmlTag?
        get() = tagPointer.element

    override fun toString(): String {
        return this::class.simpleName + "(" + tagName + ":" + presentableName + ")"
    }
}
