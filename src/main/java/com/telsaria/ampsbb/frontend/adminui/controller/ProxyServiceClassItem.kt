/*
 * Models the three kinds of entry the proxy service picker offers: an existing class, a class
 * described by a creation-dialog model but not yet built, and an explicit empty choice. Each kind
 * renders through SimpleRenderableItem.
 */
package com.telsaria.ampsbb.frontend.adminui.controller

import com.telsaria.ampjpb.msg.EntityResourceBundle
import com.telsaria.ampsbb.action.bean.component.ComponentModel
import com.telsaria.ampsbb.frontend.adminui.controller.operation.ClassItemBase
import com.intellij.icons.AllIcons
import com.intellij.psi.PsiClass
import com.intellij.util.concurrency.annotations.RequiresReadLock

sealed interface ProxyServiceClassItem: SimpleRenderableItem {

    /**
     * The constructor must run under a read lock because it takes a PSI class.
     */
    class Cls @RequiresReadLock constructor(psiClass: PsiClass) :
            ClassItemBase(psiClass), ProxyServiceClassItem

    class New(val model: ComponentModel) : ProxyServiceClassItem,
            SimpleRenderableItem by SimpleRenderableItem.newClass(model.className, model.packageName, AllIcons.Nodes.Class)

    object None : ProxyServiceClassItem, SimpleRenderableItem by SimpleRenderableItem.grayTextOnly(EntityResourceBundle.message("none.item"))
}
