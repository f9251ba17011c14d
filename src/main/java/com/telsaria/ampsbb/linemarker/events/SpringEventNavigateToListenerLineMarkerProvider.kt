/*
 * Adds a gutter marker to `publishEvent` calls whose receiver is typed as Spring's
 * `ApplicationEventPublisher`, so the user can jump to listeners of the published event type.
 * `collectSlowLineMarkers` converts each element to a UAST call, keeps only publisher calls and
 * passes the source PSI to `createLineMarker`. That method resolves listener methods through
 * `ApplicationEventsSearch` and wraps them in smart pointers. The same pointer list feeds both the
 * per-target labels and `PsiMethodNavigationHandler`. No marker is produced while
 * `hasUltimateSubscription` returns true.
 */
package com.telsaria.ampsbb.linemarker.events

import com.telsaria.ampjpb.util.HProjectUtils
import com.telsaria.ampjpb.util.findLibraryClass
import com.telsaria.ampjpb.util.qualifiedNameFormatted
import com.telsaria.ampjpb.util.toPsiClass
import com.telsaria.ampsbb.designer.ActionsLineMarkerProvider
import com.telsaria.ampsbb.model.spring.security.uast.methodsPsi
import com.telsaria.ampsbb.msg.SpringBundle
import com.telsaria.ampsbb.service.events.ApplicationEventsSearch
import com.telsaria.ampsbb.util.SpringIcons
import com.intellij.codeInsight.daemon.LineMarkerInfo
import com.intellij.psi.JavaPsiFacade
import com.intellij.psi.PsiElement
import com.intellij.psi.PsiMethod
import com.intellij.psi.SmartPointerManager
import com.intellij.psi.search.GlobalSearchScope
import com.intellij.util.PsiNavigateUtil
import org.jetbrains.uast.UCallExpression
import org.jetbrains.uast.toUElement
import javax.swing.Icon

class SpringEventNavigateToListenerLineMarkerProvider : ActionsLineMarkerProvider<PsiElement>() {

    /**
     * Registers for every `PsiElement`, so narrowing to `publishEvent` calls has to happen in
     * `collectSlowLineMarkers`.
     */
    override fun elementTypes(): List<Class<PsiElement>> = listOf(PsiElement::class.java)

    override fun getName(): String {
        return SpringBundle.message("line.marker.spring.event.navigation.choose.event.listener.popup.tooltip")
    }

    override fun getIcon(): Icon = SpringIcons.Events.eventPublisherIcon

    override fun isVisible(elements: List<PsiElement>): Boolean {
        // Returning false here hides the marker whenever `hasUltimateSubscription` is true, before
        // the superclass visibility check is consulted.
        if (HProjectUtils.hasUltimateSubscription()) {
            return false
        }
        return super.isVisible(elements)
    }

    override fun collectSlowLineMarkers(
        elements: List<PsiElement>,
        result: MutableCollection<in LineMarkerInfo<*>>
    ) {
        // Nothing is collected when the subscription check passes or the elements are not visible,
        // and `isVisible` itself repeats the subscription check.
        if (HProjectUtils.hasUltimateSubscription() || !isVisible(elements)) {
            return
        }
        // Elements that do not convert to a `UCallExpression` are dropped, and the name must equal
        // `publishEvent` exactly before the costlier receiver type check runs.
        elements.asSequence()
            .mapNotNull { it.toUElement(UCallExpression::class.java) }
            .filter { it.methodName == "publishEvent" && isCallByApplicationEventPublisher(it) }
            .mapNotNull { it.sourcePsi?.let { el -> createLineMarker(el) } }
            .forEach { result.add(it) }
    }

    override fun isAvailable(psiElement: PsiElement): Boolean {
        return true
    }

    // True when the call's receiver is typed as Spring's ApplicationEventPublisher (or a subtype)
    private fun isCallByApplicationEventPublisher(call: UCallExpression): Boolean {
        val sourcePsi = call.sourcePsi ?: return false
        val project = sourcePsi.project
        val elementFactory = JavaPsiFacade.getElementFactory(project)
        // If the Spring interface cannot be found among the project libraries, no call qualifies
        // and no marker is built.
        val pc = project.findLibraryClass("org.springframework.context.ApplicationEventPublisher") ?: return false
        val interfaceType = elementFactory.createType(pc)
        val receiver = call.receiver ?: return false
        val receiverType = receiver.expressionType ?: return false
        // An assignability check rather than an equality check lets receivers typed as subtypes of
        // the interface also match.
        return interfaceType.isAssignableFrom(receiverType)
    }

    override fun createLineMarker(psiElement: PsiElement): LineMarkerInfo<*> {
        // Smart pointers keep the targets valid across PSI edits, and the sequence is consumed
        // once here by `toList`.
        val pointersToMethods = collectListenersMethods(psiElement).map { SmartPointerManager.createPointer(it) }.toList()
        return SpringEventNavigationLineMarker(
            super.getIdentifier(psiElement), icon, { name }, pointersToMethods.map { fn -> { fn.element?.qualifiedNameFormatted() ?: "" }}, PsiMethodNavigationHandler(
                popupTitle = SpringBundle.message("line.marker.spring.event.navigation.choose.event.listener.popup.title"),
                pointersToMethods = pointersToMethods,
                noMethodsFoundMessage = SpringBundle.message("line.marker.spring.event.navigation.choose.event.listener.popup.target-not-found"),
                navigationConsumer = { PsiNavigateUtil.navigate(it) }
            )
        )
    }

    // Listener methods for the event type of the first publishEvent argument, plus onApplicationEvent of listener classes
    private fun collectListenersMethods(psiElement: PsiElement): Sequence<PsiMethod> {
        val uCallExpression = (psiElement.toUElement(UCallExpression::class.java))
        // Only the first argument's type is used, so a call with no arguments or an unresolvable
        // type yields an empty sequence and a handler with no targets.
        val expressionType = uCallExpression?.valueArguments?.firstOrNull()?.expressionType
        val targetClass = expressionType.toPsiClass() ?: return emptySequence()
        val project = psiElement.project
        val scope = GlobalSearchScope.allScope(project)
        val eventsSearch = ApplicationEventsSearch.getInstance(project)
        val listenersMethods = eventsSearch.collectListenerMethods(targetClass, scope)
        val listenerClass = eventsSearch.collectListenerClasses(targetClass, scope)
            .mapNotNull { psiClass -> psiClass.methodsPsi("onApplicationEvent").firstOrNull() }
            .distinct()
        return listenersMethods + listenerClass
    }

}
