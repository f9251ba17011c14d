/*
 * Tree node for a class linked to a DTO, shown as a gray label followed by the class name with a
 * fixed icon. The factory functions build the entity node, labelled entity with an icon from
 * PojoBeanUtils.getIcon given the standard class icon, and the mapper node, labelled mapper with
 * the navigation line-marker icon.
 */
package com.telsaria.ampsbb.dto

import com.telsaria.ampjpb.JpaIcons
import com.telsaria.ampjpb.pojo.PojoBeanUtils
import com.intellij.icons.AllIcons
import com.intellij.ide.projectView.PresentationData
import com.intellij.ide.projectView.ViewSettings
import com.intellij.ide.projectView.impl.nodes.ClassTreeNode
import com.intellij.psi.PsiClass
import com.intellij.ui.SimpleTextAttributes
import javax.swing.Icon

class RelatedClassNode(
    val label: String, psiClass: PsiClass, settings: ViewSettings, private val icon: Icon
) : ClassTreeNode(psiClass.project, psiClass, settings) {

    /**
     * Presentation is built here without calling super, so an entity named Customer reads as gray
     * "entity: " then "Customer"; value is the PsiClass given to the constructor, and a class
     * without a name shows <Anonymous>.
     */
    override fun updateImpl(data: PresentationData) {
        data.setIcon(icon)
        data.addText(label + ": ", SimpleTextAttributes.GRAY_ATTRIBUTES)
        val name = (value as PsiClass).name ?: "<Anonymous>"
        data.addText(name, SimpleTextAttributes.REGULAR_ATTRIBUTES)
    }

    companion object {
        fun domainEntityNode(entityClass: PsiClass, settings: ViewSettings): RelatedClassNode {
            val icon = AllIcons.Nodes.Class
            return RelatedClassNode(
                label = "entity",
                psiClass = entityClass,
                settings = settings,
                icon = PojoBeanUtils.getIcon(entityClass, icon)
            )
        }

        fun mapperNode(psiClass: PsiClass, settings: ViewSettings): RelatedClassNode {
            val icon = JpaIcons.INSIGHT_NAVIGATE_LINEMARKER
            return RelatedClassNode(
                label = "mapper",
                psiClass = psiClass,
                settings = settings,
                icon = icon
            )
        }
    }
}
