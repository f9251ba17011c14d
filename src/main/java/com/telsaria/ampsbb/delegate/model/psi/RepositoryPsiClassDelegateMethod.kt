/*
 * Renders a repository method with its name in the base attributes, an icon chosen from the name
 * prefix, and a help tooltip.
 */
package com.telsaria.ampsbb.delegate.model.psi

import com.telsaria.ampjpb.JpaIcons
import com.telsaria.ampjpb.util.isCollection
import com.telsaria.ampsbb.delegate.model.MethodGroup
import com.telsaria.ampsbb.msg.SpringBundle
import com.intellij.psi.PsiClass
import com.intellij.psi.PsiMethod
import com.intellij.ui.SimpleColoredComponent
import com.intellij.ui.SimpleTextAttributes

class RepositoryPsiClassDelegateMethod(
        group: MethodGroup?,
        sourceClass: PsiClass,
        psiMethod: PsiMethod
) : PsiClassDelegateMethod(group, sourceClass, psiMethod) {

    override fun render(textRenderer: SimpleColoredComponent, baseTextAttributes: SimpleTextAttributes) {
        textRenderer.append(name, baseTextAttributes)
        val returnsCollection = returnPsiType.isCollection()
        // Branches are tried in order, so findAllByName with a collection return type gets
        // FindCollection before the plain find case. Get, exists and find share the instance icon,
        // and save shares the update icon. Names with none of the listed prefixes fall back to the
        // PSI method's own icon.
        textRenderer.icon = when {
            name.startsWith("find") && returnsCollection -> JpaIcons.SpringData.FindCollection
            name.startsWith("find") -> JpaIcons.SpringData.FindInstance
            name.startsWith("get") -> JpaIcons.SpringData.FindInstance
            name.startsWith("exists") -> JpaIcons.SpringData.FindInstance
            name.startsWith("count") -> JpaIcons.SpringData.Count
            name.startsWith("delete") -> JpaIcons.SpringData.Delete
            name.startsWith("update") -> JpaIcons.SpringData.Update
            name.startsWith("save") -> JpaIcons.SpringData.Update
            else -> psiMethod.getIcon(0)
        }
        textRenderer.toolTipText = SpringBundle.message("spring.delegate.viewOriginalMethodHelp")
    }
}
