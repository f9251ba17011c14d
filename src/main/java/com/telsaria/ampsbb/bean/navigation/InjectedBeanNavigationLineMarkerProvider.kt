/*
 * Puts a gutter icon on parameters and fields that recognizeInjection identifies as injection
 * points, and clicking it navigates to the target of that injection. Elements pass through
 * prepareElementForLineMarker before markers are built. Availability is then checked against
 * recognizeInjection, and createLineMarker anchors the icon on the element's identifier. The icon
 * is offered for every file but is hidden when HProjectUtils reports an ultimate subscription.
 */
package com.telsaria.ampsbb.bean.navigation

import com.telsaria.ampjpb.util.HProjectUtils
import com.telsaria.ampjpb.util.MergeableLineMarker
import com.telsaria.ampjpb.util.toLightIf
import com.telsaria.amplicode.analytics.AmplicodeStatisticsEvents
import com.telsaria.amplicode.analytics.Event
import com.telsaria.amplicode.analytics.register
import com.telsaria.ampsbb.bean.navigation.injection.recognizeInjection
import com.telsaria.ampsbb.designer.ActionsLineMarkerProvider
import com.telsaria.ampsbb.msg.SpringBundle
import com.telsaria.ampsbb.util.SpringIcons
import com.intellij.psi.PsiElement
import com.intellij.psi.PsiField
import com.intellij.psi.PsiFile
import com.intellij.psi.PsiModifierListOwner
import com.intellij.psi.PsiParameter
import com.intellij.util.PsiNavigateUtil
import javax.swing.Icon
import org.jetbrains.uast.UField
import org.jetbrains.uast.UParameter

class InjectedBeanNavigationLineMarkerProvider : ActionsLineMarkerProvider<PsiModifierListOwner>() {

    override fun getName(): String {
        return SpringBundle.message("gutter.icon.navigation.action", "Bean")
    }

    override fun getIcon(): Icon {
        return SpringIcons.Navigation.autowiredDependenciesIcon
    }

    override fun isAvailable(psiElement: PsiModifierListOwner): Boolean {
        return recognizeInjection(psiElement) != null
    }

    override fun isVisible(elements: List<PsiElement>): Boolean {
        // A true result from hasUltimateSubscription hides the marker regardless of the base
        // class; otherwise the base class decides.
        return !HProjectUtils.hasUltimateSubscription() && super.isVisible(elements)
    }

    override fun elementTypes(): List<Class<out PsiModifierListOwner>> {
        return listOf(PsiParameter::class.java, PsiField::class.java)
    }

    override fun isVisibleForPsiFile(psiFile: PsiFile): Boolean {
        return true
    }

    override fun prepareElementForLineMarker(psiElement: PsiElement): PsiElement? {
        return psiElement.toLightIf(listOf(UParameter::class.java, UField::class.java))
    }

    override fun createLineMarker(psiElement: PsiModifierListOwner): MergeableLineMarker<PsiElement>? {
        val identifier = getIdentifier(psiElement)
        // Without a text range the identifier cannot anchor a gutter icon, so no marker is
        // produced for this element.
        if (identifier.textRange == null) {
            return null
        }
        return MergeableLineMarker(identifier, icon, name) { _, _ ->
            Event.register(AmplicodeStatisticsEvents.BEAN_NAVIGATION, psiElement.project, "type" to "toDefinition")
            // The injection is recognized again at click time rather than captured when the marker
            // is built, so navigation follows the current code; if it is no longer recognized, the
            // click does nothing further.
            recognizeInjection(psiElement)?.also { injection ->
                val navigationElement = injection.getNavigationElement(psiElement)
                PsiNavigateUtil.navigate(navigationElement)
            }
        }
    }
}
