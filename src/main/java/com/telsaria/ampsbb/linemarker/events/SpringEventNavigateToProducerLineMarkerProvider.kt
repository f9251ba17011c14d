/*
 * Puts a gutter marker on Spring event listener methods that lists the methods publishing matching
 * events and can jump to the publishing call. A method qualifies if it carries @EventListener or
 * @TransactionalEventListener, or if it overrides a method declared in ApplicationListener. To
 * build the marker, createLineMarker runs findProducersCalls, which asks ApplicationEventsSearch
 * for the event classes the listener handles. It then keeps the project-wide publisher calls whose
 * first argument fits one of those classes. Each matching call's enclosing method is stored twice:
 * as a smart pointer that feeds the popup entries, and under its formatted qualified name, mapped
 * to the call, for the navigation handler.
 */
package com.telsaria.ampsbb.linemarker.events

import com.telsaria.ampjpb.util.HProjectUtils
import com.telsaria.ampjpb.util.qualifiedNameFormatted
import com.telsaria.ampjpb.util.toPsiType
import com.telsaria.ampsbb.designer.PsiMethodActionsLineMarkerProvider
import com.telsaria.ampsbb.msg.SpringBundle
import com.telsaria.ampsbb.service.events.ApplicationEventsSearch
import com.telsaria.ampsbb.util.SpringIcons
import com.intellij.codeInsight.daemon.LineMarkerInfo
import com.intellij.psi.PsiElement
import com.intellij.psi.PsiMethod
import com.intellij.psi.SmartPointerManager
import com.intellij.psi.SmartPsiElementPointer
import com.intellij.psi.search.GlobalSearchScope
import com.intellij.util.PsiNavigateUtil
import javax.swing.Icon
import org.jetbrains.uast.UCallExpression
import org.jetbrains.uast.UMethod
import org.jetbrains.uast.getParentOfType

class SpringEventNavigateToProducerLineMarkerProvider : PsiMethodActionsLineMarkerProvider() {
    override fun getName(): String = SpringBundle.message("line.marker.spring.event.navigation.choose.event.producer.popup.tooltip")

    override fun getIcon(): Icon = SpringIcons.Events.listenerIcon

    override fun isVisible(elements: List<PsiElement>): Boolean {
        // hide line marker from users who have an ultimate subscription
        if (HProjectUtils.hasUltimateSubscription()) return false
        return super.isVisible(elements)
    }

    override fun isAvailable(psiElement: PsiMethod): Boolean {
        return psiElement.hasAnnotation("org.springframework.context.event.EventListener")
                || psiElement.hasAnnotation("org.springframework.transaction.event.TransactionalEventListener")
                || psiElement.isItApplicationListenerMethod()
    }

    /**
     * findDeepestSuperMethods returns the topmost declarations this method overrides. So an
     * onApplicationEvent override still qualifies when it sits several levels below
     * ApplicationListener in the hierarchy.
     */
    private fun PsiMethod.isItApplicationListenerMethod(): Boolean =
        this.findDeepestSuperMethods().any {
            it.containingClass?.qualifiedName == "org.springframework.context.ApplicationListener"
        }

    /**
     * The result is a lazy sequence that runs the full publisher-call query once for each event
     * class the listener handles.
     */
    private fun findProducersCalls(listenerMethod: PsiMethod): Sequence<UCallExpression> {
        val eventsSearch: ApplicationEventsSearch = ApplicationEventsSearch.getInstance(listenerMethod.project)
        val searchScope = GlobalSearchScope.allScope(listenerMethod.project)
        return listenerMethod
                .let(eventsSearch::findEventPsiClassesFromEventListener)
                .flatMap { eventClass ->
                    val eventPsiClassType = eventClass.toPsiType()
                    eventsSearch.queryAllPublisherCalls(searchScope)
                            .asSequence()
                            .filter { publisherCall ->
                                with(publisherCall.uCallExpression.valueArguments.firstOrNull()) {
                                    // A call with no arguments, or whose first argument type
                                    // cannot be resolved, is dropped. Because the check is
                                    // assignability, a listener for a base event class also
                                    // matches calls that publish any subclass of it.
                                    this?.getExpressionType()?.let { eventPsiClassType.isAssignableFrom(it) } ?: false
                                }
                            }
                            .map { it.uCallExpression }
                }
    }

    override fun createLineMarker(psiElement: PsiMethod): LineMarkerInfo<*>? {
        val producersMethodsLocation = mutableListOf<SmartPsiElementPointer<PsiMethod>>()

        // Calls with no enclosing method, such as those in field initializers, are filtered out.
        // producersMethodsLocation is filled by onEach only while associateBy consumes the
        // sequence, so this must finish before the marker is built. If one method contains several
        // matching calls, the map keeps only the last one under that method's name.
        val methodFqnWithCallPlace = findProducersCalls(psiElement)
                .map { call -> call.getParentOfType<UMethod>(true)?.javaPsi to call }
                .filter { pair -> pair.first != null }
                .onEach { pair -> producersMethodsLocation.add(SmartPointerManager.createPointer(pair.first!!)) }
                .associateBy({ it.first!!.qualifiedNameFormatted() }, { it.second })

        return SpringEventNavigationLineMarker(
                super.getIdentifier(psiElement),
                icon,
                { getName() },
                producersMethodsLocation.map { pointer -> { pointer.element?.qualifiedNameFormatted() ?: "" } },
                PsiMethodNavigationHandler(SpringBundle.message("line.marker.spring.event.navigation.choose.event.producer.popup.title"),
                        producersMethodsLocation,
                        SpringBundle.message("line.marker.spring.event.navigation.choose.event.producer.popup.target-not-found")) {
                    // The chosen method's formatted name selects the recorded call. If no call is
                    // found, or the call has no source PSI, nothing happens.
                    PsiNavigateUtil.navigate(methodFqnWithCallPlace[it.qualifiedNameFormatted()]?.sourcePsi ?: return@PsiMethodNavigationHandler)
                }
        )
    }
}
