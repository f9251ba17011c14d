/*
 * Decides whether a class gets bean designer actions and supplies them; isAvailable gates on the
 * element, then getActions returns the bean action group and getIntentions an inspector popup
 * intention built for that element.
 */
package com.telsaria.ampsbb.designer.bean

import com.telsaria.ampintellij.ui.toolwindow.inspector.item.DesignerActionManager
import com.telsaria.ampjpb.action.ShowInspectorPopupIntention
import com.telsaria.ampjpb.action.creation.mapping.mapstruct.MapStructUtil
import com.telsaria.ampsbb.service.CustomRepositoryUtils
import com.telsaria.ampsbb.service.beansearch.BeanSearch
import com.intellij.psi.PsiClass
import com.intellij.psi.PsiElement

class BeanDesignerActionManager : DesignerActionManager() {

    /**
     * Unlike BeanActionsLineMarkerProvider, there is no subscription or repository exclusion here:
     * a PsiClass qualifies if it is a bean, MapStruct mapper or custom repository implementation,
     * and non-class elements return false before any search runs.
     */
    override fun isAvailable(psiElement: PsiElement) = psiElement is PsiClass &&
            (BeanSearch.isBean(psiElement) ||
                    MapStructUtil.isMapStructMapper(psiElement)
                    || CustomRepositoryUtils.isCustomRepositoryImplementation(psiElement)
                    )

    override fun getActions(psiElement: PsiElement) = getActionsFromGroup(
        "com.telsaria.ampsbb.bean.designer.group",
    )

    override fun getIntentions(psiElement: PsiElement) = listOf(
        ShowInspectorPopupIntention(psiElement)
    )
}
