package com.telsaria.ampsbb.aop.aspectj.lang

import com.intellij.lang.Language

/**
 * AspectJ language in IntelliJ Platform
 */
class AspectJLanguage : Language("AmplicodeAspectJ") {
    companion object {
        /**
         * Shared instance exposed as a static field; the file type passes it to its superclass
         * constructor.
         */
        @JvmField
        val INSTANCE = AspectJLanguage()
    }
}
