/*
 * A boolean inspector property for the base class of repository-method parameters. Each subclass
 * gives the fully qualified parameter type and an optional default argument. Setting it to true
 * appends one parameter of that type through a change-signature refactoring. Setting it to false
 * removes every parameter whose type resolves to that type or a subtype.
 * `showPageableAndSortableWarning` is a shared helper that subclasses can call to show a warning
 * notification with a "Learn more" link.
 */
package com.telsaria.ampjpb.ui.toolwindow.inspector.prop.repo

import com.telsaria.ampintellij.notifydialog.HNotificationManager
import com.telsaria.ampjpb.model.RepositoryMethodPsi
import com.telsaria.ampjpb.msg.EntityResourceBundle
import com.telsaria.ampjpb.ui.toolwindow.inspector.prop.type.BooleanTableItem
import com.intellij.ide.BrowserUtil
import com.intellij.notification.Notification
import com.intellij.notification.NotificationAction
import com.intellij.notification.NotificationType
import com.intellij.openapi.actionSystem.AnActionEvent
import com.intellij.openapi.util.text.StringUtil
import com.intellij.psi.PsiClassType
import com.intellij.psi.PsiElementFactory
import com.intellij.psi.PsiMethod
import com.intellij.psi.util.ClassUtil
import com.intellij.psi.util.InheritanceUtil
import com.intellij.refactoring.changeSignature.ParameterInfoImpl

abstract class HasMethodParameterRepoItem(private val method: RepositoryMethodPsi) : RepositoryMethodItem<Boolean>(method), BooleanTableItem {

    override fun getDefaultValue(): Boolean = false
    abstract fun getParameterTypeFqn(): String
    abstract fun getParameterDefaultValue(): String?

    override fun setValue_(isParamValue: Boolean?) {
        val repoPsiMethod = method.psiMethod
        val currParams = ParameterInfoImpl.fromMethod(repoPsiMethod)
        val parameterTypeFqn = getParameterTypeFqn()
        val newParameters = if (isParamValue == true) {
            // Nothing changes if the parameter is already present.
            if (doGetValue() == true) return
            val result = currParams.toMutableList()
            val elementFactory = PsiElementFactory.getInstance(project)
            // The parameter name is the decapitalized simple class name. For example,
            // `org.springframework.data.domain.Pageable` becomes `Pageable`, then `pageable`.
            val parameterClassName = ClassUtil.extractClassName(parameterTypeFqn)
            val parameterInfo = ParameterInfoImpl.createNew()
                    .withName(StringUtil.decapitalize(parameterClassName))
                    .withType(elementFactory.createTypeFromText(parameterTypeFqn, repoPsiMethod))
            // A default argument is set for existing call sites only when the subclass supplies
            // one.
            getParameterDefaultValue()?.let {
                parameterInfo.withDefaultValue(it)
            }
            result.add(parameterInfo)
            result.toTypedArray()
        } else {
            if (doGetValue() == false) return
            val destination = ArrayList<ParameterInfoImpl>()
            // Unlike the single `Class` parameter removed in `DynamicProjectionRepoItem`, every
            // matching parameter is dropped here. Primitive, array and unresolved class types are
            // always kept.
            currParams.forEach {
                val type = it.typeWrapper.getType(repoPsiMethod)
                if (type is PsiClassType) {
                    val resolve = type.resolve()
                    if (!(resolve != null && InheritanceUtil.isInheritor(resolve, parameterTypeFqn))) {
                        destination.add(it)
                    }
                } else {
                    destination.add(it)
                }
            }
            destination.toTypedArray()
        }

        runChangeSignatureProcessor(object : ChangeMethodSignature {
            override fun getParameterInfo(psiMethod: PsiMethod) = newParameters
        })
    }

    protected fun showPageableAndSortableWarning() {
        // The "Learn more" action opens an external page on pagination and sorting in the default
        // browser.
        val learnMoreAction = object : NotificationAction("Learn more") {
            override fun actionPerformed(e: AnActionEvent, notification: Notification) {
                BrowserUtil.browse("https://www.baeldung.com/spring-data-jpa-pagination-sorting#sort")
            }
        }

        HNotificationManager.getInstance(project).showNotification(null,
                EntityResourceBundle.message("validation.repository.method.have.pageable.and.sort"),
                NotificationType.WARNING,
                arrayOf<NotificationAction>(learnMoreAction),
                true)
    }
}
