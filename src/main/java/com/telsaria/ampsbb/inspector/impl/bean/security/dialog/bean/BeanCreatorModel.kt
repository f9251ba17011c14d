/*
 * Models, as a closed set of variants, the ways a bean value can be supplied: generating a new
 * class, configuring an existing class, autowiring a known bean, keeping a prior text value, or
 * initializing in place. Each variant carries only the data its case needs, and toString renders
 * the label shown for it.
 */
package com.telsaria.ampsbb.inspector.impl.bean.security.dialog.bean

import com.telsaria.ampintellij.util.Fqn
import com.telsaria.ampjpb.model.SourceLanguage
import com.telsaria.ampsbb.service.BeanInfo
import com.intellij.psi.PsiClass
import com.intellij.psi.PsiDirectory

sealed class BeanCreatorModel {
    class NewBean(
            val packageName: String,
            val className: String,
            val psiTypeFqn: String,
            val sourceRoot: PsiDirectory? = null,
            val language: SourceLanguage = SourceLanguage.JAVA) : BeanCreatorModel() {
        override fun toString(): String = "New bean: $packageName:$className"
    }

    class ConfigureExists(val fqn: Fqn?, val markAsBean: Boolean, val methodBody: String? = null) : BeanCreatorModel() {
        /**
         * Derives fqn from the PSI class via Fqn.ofClass, so callers holding a PsiClass need not
         * build it themselves.
         */
        constructor(psiClass: PsiClass, markAsBean: Boolean, methodBody: String? = null)
                : this(Fqn.ofClass(psiClass), markAsBean, methodBody)

        /**
         * The fqn may be null, in which case the label reads "Instance of: null".
         */
        override fun toString(): String = "Instance of: ${fqn?.className}"
    }

    class Autowire(val beanInfo: BeanInfo) : BeanCreatorModel() {
        override fun toString(): String = "Autowire: ${beanInfo.beanName}"
    }

    class OldValue(val value: String) : BeanCreatorModel() {
        override fun toString(): String = value
    }

    class InitializeInPlace(val name: String, val initializer: String) : BeanCreatorModel() {
        override fun toString(): String = name
    }
}
