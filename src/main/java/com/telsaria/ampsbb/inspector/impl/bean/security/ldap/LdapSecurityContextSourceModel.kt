/*
 * Builds the inspector table for a bean method whose return type is an LDAP context source. A
 * fixed group of LDAP property rows is built first, keeping only rows whose property exists on the
 * bean, and the rows from the base bean-method model are appended after it. Every row is bound to
 * this model, so row reads and edits go through the same bean method.
 */
package com.telsaria.ampsbb.inspector.impl.bean.security.ldap

import com.telsaria.ampintellij.ui.ptable.PTableItem
import com.telsaria.ampintellij.ui.toolwindow.inspector.item.InspectorModel
import com.telsaria.ampsbb.inspector.dsl.PTableItemsContainer
import com.telsaria.ampsbb.inspector.dsl.buildPTableItems
import com.telsaria.ampsbb.inspector.impl.bean.item.BeanPropertyItem
import com.telsaria.ampsbb.inspector.impl.bean.item.BeanReferenceBeanPropertyItem
import com.telsaria.ampsbb.inspector.impl.bean.item.BooleanBeanPropertyItem
import com.telsaria.ampsbb.inspector.impl.bean.item.StringBeanPropertyItem
import com.telsaria.ampsbb.inspector.impl.bean.method.BeanMethodInspectorModel
import com.telsaria.ampsbb.util.SpringIcons
import com.intellij.psi.PsiMethod
import com.intellij.psi.createSmartPointer

class LdapSecurityContextSourceModel(psiMethod: PsiMethod) : BeanMethodInspectorModel(psiMethod) {

    val methodPointer = psiMethod.createSmartPointer()

    /**
     * Order matters for display: the LDAP group always comes before the inherited rows, and a
     * group left empty by filtering still contributes whatever the DSL builder emits for it.
     */
    override fun createPTableItems(refreshHandler: () -> Unit): MutableList<PTableItem<*>> {
        val result = mutableListOf<PTableItem<*>>()
        result.addAll(createLdapGroup())
        result.addAll(super.createPTableItems(refreshHandler))
        return result
    }

    /**
     * Each row pairs a display label with a bean property name: string rows for connection
     * settings, boolean rows for flags and bean-reference rows for the authentication
     * collaborators, ten candidates in all.
     */
    private fun createLdapGroup() = buildPTableItems {
        group("LDAP Context Source") {
            addItem(StringBeanPropertyItem(this@LdapSecurityContextSourceModel, "Provider URL", "providerUrl"))
            addItem(StringBeanPropertyItem(this@LdapSecurityContextSourceModel, "Base Suffix", "base"))
            addItem(StringBeanPropertyItem(this@LdapSecurityContextSourceModel, "User DN", "userDn"))
            addItem(StringBeanPropertyItem(this@LdapSecurityContextSourceModel, "Password", "password"))
            addItem(StringBeanPropertyItem(this@LdapSecurityContextSourceModel, "Referral", "referral"))
            addItem(BooleanBeanPropertyItem(this@LdapSecurityContextSourceModel, "Pooled", "pooled"))
            addItem(BooleanBeanPropertyItem(this@LdapSecurityContextSourceModel, "Cache Environment Properties", "cacheEnvironmentProperties"))
            addItem(BooleanBeanPropertyItem(this@LdapSecurityContextSourceModel, "Anonymous Read Only", "anonymousReadOnly"))
            addItem(BeanReferenceBeanPropertyItem(this@LdapSecurityContextSourceModel, "Authentication Source", "authenticationSource"))
            addItem(BeanReferenceBeanPropertyItem(this@LdapSecurityContextSourceModel, "Authentication Strategy", "authenticationStrategy"));
        }
    }

    /**
     * Filters at build time, so a property that `propertyExists()` rejects gets no row at all
     * rather than an empty or disabled one.
     */
    private fun PTableItemsContainer.addItem(item: BeanPropertyItem<*>) {
        if (item.propertyExists()) {
            this.item(item)
        }
    }

    /**
     * Shown in the inspector header with an empty description and the LDAP icon.
     */
    override fun getPresentation(): InspectorModel.InfoPresentation {
        return InspectorModel.InfoPresentation("LDAP context source", "", SpringIcons.Security.ldapIcon)
    }
}
