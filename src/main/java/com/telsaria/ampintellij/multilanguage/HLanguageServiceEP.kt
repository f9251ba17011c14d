/*
 * Extension point entry whose XML attributes give a service interface, its implementation class
 * and a language.
 */
package com.telsaria.ampintellij.multilanguage

import com.intellij.serviceContainer.BaseKeyedLazyInstance
import com.intellij.util.xmlb.annotations.Attribute

class HLanguageServiceEP : BaseKeyedLazyInstance<HLanguageService>() {
    @Attribute("serviceInterface")
    lateinit var serviceInterface: String
    @Attribute("serviceImplementation")
    lateinit var serviceImplementation: String
    @Attribute("language")
    lateinit var language: String

    /**
     * The lazy instance is created from this class name.
     */
    override fun getImplementationClassName() = serviceImplementation


}
