/*
 * Completion provider for bean classes: its items are the class names. Icon and tail text are
 * found by matching an item back to the first class in variants with that name.
 */
package com.telsaria.ampsbb.ui

import com.telsaria.ampjpb.ui.EventCompletionProvider
import com.telsaria.ampjpb.util.getPackage
import com.telsaria.ampsbb.util.SpringClassIconResolver
import com.intellij.psi.PsiClass
import javax.swing.Icon

class BeanCompletionProvider(var variants: List<PsiClass>,
                             isMultiselect: Boolean)
    : EventCompletionProvider(variants.mapNotNull { it.name }, isMultiselect) {

    // Classes from different packages that share a simple name all resolve to the first match's
    // icon.
    override fun getIcon(item: String): Icon? = variants.firstOrNull { it.name == item }?.let { SpringClassIconResolver.icon(it) }

    override fun getTailText(item: String): String = " ${variants.firstOrNull { it.name == item }?.let { it.getPackage() }}"
}
