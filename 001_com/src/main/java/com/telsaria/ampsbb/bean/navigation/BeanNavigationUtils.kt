package com.telsaria.ampsbb.bean.navigation

import com.intellij.openapi.actionSystem.ActionManager
import com.intellij.openapi.actionSystem.AnAction
import com.intellij.openapi.actionSystem.DefaultActionGroup

object BeanNavigationUtils {

    /**
     * The group is looked up on each access; the cast fails if the registered id is not a
     * DefaultActionGroup.
     */
    val beanNavigationActionGroup: DefaultActionGroup
        get() = ActionManager.getInstance().getAction("com.telsaria.ampsbb.bean.navigation.group") as DefaultActionGroup

    /**
     * Children are read fresh each time, so changes to the group show up.
     */
    val beanNavigationActions: Array<AnAction>
        get() = beanNavigationActionGroup.getChildren(ActionManager.getInstance())
}
