/*
 * Mapping wrapper in the "Entity Id" group. It shows the id icon and renders its result type's
 * name followed by a grayed note naming the entity it belongs to.
 */
package com.telsaria.ampsbb.delegate.model.psi

import com.telsaria.ampintellij.util.Fqn
import com.telsaria.ampjpb.JpaIcons
import com.telsaria.ampjpb.action.creation.mapping.MapperInfo
import com.telsaria.ampsbb.delegate.model.TypeWrapper
import com.intellij.psi.PsiType
import com.intellij.ui.SimpleColoredComponent
import com.intellij.ui.SimpleTextAttributes

import javax.swing.Icon

class EntityIdsTypeWrapper(
    resultType: PsiType,
    entityType: PsiType,
    dtoType: PsiType,
    mapperInfo: MapperInfo? = null,
    isCollectionMapping: Boolean = false
) : MappingPsiTypeWrapper(resultType, entityType, dtoType,
    mapperInfo, isCollectionMapping, GROUP) {

    companion object {

        val GROUP = TypeWrapper.Group("Entity Id", 50)

    }

    override val descriptorIcon: Icon = JpaIcons.Persistence.Id

    /**
     * Appends the name Fqn gives for the result type's canonical text in the base attributes, then
     * the gray " id of <entity name>" suffix. The separator on the next step and the suffix's own
     * leading space together leave two spaces between them. The icon is then set to descriptorIcon
     * and the tooltip to an empty string.
     */
    override fun render(
        textRenderer: SimpleColoredComponent,
        baseTextAttributes: SimpleTextAttributes) {

        val text = resultType.canonicalText
        val fqn = Fqn.ofFullName(text)

        textRenderer.append(fqn.getName(false), baseTextAttributes)
        textRenderer.append(" ")
        textRenderer.append(" id of ${Fqn.ofType(entityType).getName(false)}",
            SimpleTextAttributes.GRAYED_ATTRIBUTES)
        textRenderer.icon = descriptorIcon
        textRenderer.toolTipText = ""
    }
}
