/*
 * Boolean inspector property that adds or removes a Pageable parameter on a repository method.
 * Reading reports the model's pageable flag. Writing true is first checked against two rules, and
 * a breach shows a warning and leaves the method unchanged. A write that passes, or any false
 * write, goes to HasMethodParameterRepoItem together with the parameter type and default value
 * given here.
 */
package com.telsaria.ampjpb.ui.toolwindow.inspector.prop.repo

import com.telsaria.ampintellij.notifydialog.HNotificationManager
import com.telsaria.ampjpb.model.RepositoryMethodPsi
import com.telsaria.ampjpb.msg.EntityResourceBundle
import com.telsaria.ampjpb.ui.toolwindow.inspector.prop.type.BooleanTableItem
import com.telsaria.ampjpb.ui.toolwindow.palette.RepositoryMethodModel
import com.intellij.ide.BrowserUtil
import com.intellij.notification.Notification
import com.intellij.notification.NotificationAction
import com.intellij.notification.NotificationType
import com.intellij.openapi.actionSystem.AnActionEvent

class PageableRepoItem(
        method: RepositoryMethodPsi
) : HasMethodParameterRepoItem(method), BooleanTableItem {

    override fun getName(): String {
        return EntityResourceBundle.message("pageable")
    }

    override fun doGetValue(): Boolean {
        return model.isPageable
    }

    override fun setValue_(isParamValue: Boolean?) {
        // Only turning paging on is checked; switching it off always goes straight to the parent
        // class.
        if (isParamValue == true) {
            // A method cannot be both pageable and sortable, so enabling paging on a sortable
            // method is refused.
            if (model.isSortable) {
                showPageableAndSortableWarning()
                return
            }
            // The method's wrap type must be one of the pageable wrap types, or paging is refused.
            if (model.wrapType !in RepositoryMethodModel.WrapType.pageableTypes()) {
                showIncorrectPageableReturnTypeWarning()
                return
            }
        }

        super.setValue_(isParamValue)
    }

    override fun getParameterTypeFqn(): String {
        return "org.springframework.data.domain.Pageable"
    }

    override fun getParameterDefaultValue(): String {
        // In Spring Data the page index is zero-based, so this default asks for the second page of
        // 20 items.
        return "org.springframework.data.domain.PageRequest.of(1, 20)"
    }

    private fun showIncorrectPageableReturnTypeWarning() {
        val learnMoreAction = object : NotificationAction("Learn more") {
            override fun actionPerformed(e: AnActionEvent, notification: Notification) {
                BrowserUtil.browse("https://www.baeldung.com/spring-data-jpa-pagination-sorting#paginate")
            }
        }
        // The warning carries a Learn more action that opens a page on pagination in the browser.
        HNotificationManager
                .getInstance(project)
                .showNotification(
                        null,
                        EntityResourceBundle.message("validation.incorrect.pageable.return.type"),
                        NotificationType.WARNING,
                        arrayOf(learnMoreAction),
                        true
                )
    }
}
