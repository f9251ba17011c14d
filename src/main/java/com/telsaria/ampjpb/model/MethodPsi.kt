/*
 * Wraps an IDE method element for the inspector, holding it only through a smart pointer so the
 * model can tell when the element has gone. Each access to the method or its containing class goes
 * back to the pointer through EntityUtil.ra and throws IllegalStateException once the element is
 * gone. isExpired and getPsiElement let callers check first, and getInstance gets instances
 * through EntityUtil.raPsiCached, keyed on the method.
 */
package com.telsaria.ampjpb.model

import com.telsaria.ampintellij.ui.toolwindow.inspector.item.InspectorModel
import com.telsaria.ampjpb.util.EntityUtil
import com.telsaria.ampjpb.util.NamingUtil
import com.intellij.icons.AllIcons
import com.intellij.openapi.util.Computable
import com.intellij.psi.PsiClass
import com.intellij.psi.PsiMethod
import com.intellij.psi.SmartPsiElementPointer
import com.intellij.psi.createSmartPointer

class MethodPsi(
        member: PsiMethod
) : Method(), InspectorModel {

    private var memberPointer: SmartPsiElementPointer<PsiMethod>

    /**
     * This is set from the project's EntityAttributeCacheProvider in init.
     */
    private var cacheProvider: EntityAttributeCacheProvider

    /**
     * This throws IllegalStateException when the method has no containing class or the pointer no
     * longer resolves.
     */
    val psiClass: PsiClass?
        get() {
            return EntityUtil.ra(Computable<PsiClass> {
                member.containingClass
                        ?: throw IllegalStateException()
            })
        }

    override fun isExpired(): Boolean =
        EntityUtil.ra(Computable { memberPointer.element }) == null

    init {
        val project = member.project
        cacheProvider = EntityAttributeCacheProvider.getInstance(project)
        memberPointer = member.createSmartPointer()
    }

    /**
     * Each parameter is shown as "name: type", paired with its type by position, so a method find
     * with parameter id of type Long that returns Foo prints as "find(id: Long): Foo", using the
     * short class name of the return type.
     */
    override fun toString(): String {
        val signature = signature
        val parameters = signature.mapIndexed { i, sig -> "${paramNames[i]}: $sig" }.joinToString()
        @Suppress("SENSELESS_COMPARISON")
        return "${name}(${if (signature == null) null else parameters}): ${NamingUtil.getShortClassName(type)}"
    }

    override fun getPresentation(): InspectorModel.InfoPresentation {
        val name = name
        return InspectorModel.InfoPresentation(name, type, AllIcons.Nodes.Method)
    }

    fun isValid(): Boolean {
        return memberPointer.element != null
    }

    /**
     * This checks isExpired before reading the member, because the member getter throws rather
     * than returning null.
     */
    override fun getPsiElement(): PsiMethod? {
        return if (isExpired()) null else member
    }

    /**
     * The pointer is resolved again on every read, so a method deleted or replaced since
     * construction makes this throw IllegalStateException.
     */
    private val member: PsiMethod
        get() {
            val method = EntityUtil.ra(Computable { memberPointer.element }) as? PsiMethod
            return method ?: throw IllegalStateException()
        }

    override fun isUpdateRequired(): Boolean {
        return super<InspectorModel>.isUpdateRequired()
    }

    companion object {

        fun getInstance(member: PsiMethod): MethodPsi? {
            return EntityUtil.raPsiCached(member) { MethodPsi(member) }
        }
    }
}
