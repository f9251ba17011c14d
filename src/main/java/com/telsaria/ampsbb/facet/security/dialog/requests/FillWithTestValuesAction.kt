/*
 * An abstract IntelliJ action that, when test actions are switched on in the registry, fills the
 * authorization-requests dialog with three preset entries. Subclasses decide how an entry is added
 * by implementing addConfigurable. actionPerformed calls addConfigurable once per entry, passing a
 * lambda that sets fields on that entry's view model.
 */
package com.telsaria.ampsbb.facet.security.dialog.requests

import com.telsaria.ampsbb.SpringBuddyRegistryKeys
import com.telsaria.ampsbb.msg.SpringBundle
import com.intellij.icons.AllIcons
import com.intellij.openapi.actionSystem.ActionUpdateThread
import com.intellij.openapi.actionSystem.AnAction
import com.intellij.openapi.actionSystem.AnActionEvent
import org.jetbrains.annotations.TestOnly

/**
 * Test only action
 */
@TestOnly
abstract class FillWithTestValuesAction : AnAction() {

    /**
     * Text and icon are set on the template presentation, so every event presentation built from
     * it starts with them.
     */
    init {
        templatePresentation.apply {
            text = SpringBundle.message("fill.with.test.values")
            icon = AllIcons.Diff.MagicResolveToolbar
        }
    }


    /**
     * The action is enabled and shown only while SpringBuddyRegistryKeys.isEnableTestActions is
     * true; otherwise it is hidden entirely.
     */
    override fun update(e: AnActionEvent) {
        e.presentation.isEnabledAndVisible = SpringBuddyRegistryKeys.isEnableTestActions
    }


    /**
     * Background-thread updates are allowed because update only reads a registry flag and touches
     * no UI state.
     */
    override fun getActionUpdateThread() = ActionUpdateThread.BGT


    /**
     * The empty default lambda lets a caller add an entry that keeps the view model's initial
     * values.
     */
    abstract fun addConfigurable(configureViewModel: AuthorizeRequestsConfigurable.ViewModel.() -> Unit = {})


    /**
     * The three presets are pattern paths with roles, negated MVC paths with authorities, and
     * deny-all over all requests.
     */
    override fun actionPerformed(e: AnActionEvent) {
        addConfigurable {
            matcherProp.set(Matcher.Ant)
            requestMethodProp.set(RequestMethod.Get)
            pathsProp.set("/foo, /bar, /baz")
            permissionScopeProp.set(PermissionScope.Roles)
            rolesProp.set("ADMIN, USER, MY_DOG")
        }

        addConfigurable {
            matcherProp.set(Matcher.MVC)
            requestMethodProp.set(RequestMethod.Get)
            pathsProp.set("/foo_mvc, /bar_mvc, /baz_mvc")
            permissionScopeProp.set(PermissionScope.Authorities)
            authoritiesProp.set("ROLE_USER, ROLE_MY_DOG")
            negatePathExpressionProp.set(true)
        }

        addConfigurable {
            matcherProp.set(Matcher.All)
            permissionScopeProp.set(PermissionScope.DenyAll)
        }
    }
}
