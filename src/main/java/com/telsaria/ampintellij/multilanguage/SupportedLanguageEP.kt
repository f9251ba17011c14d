/*
 * XML-bound extension bean; its fqn attribute is loaded as a Language class by
 * SupportedLanguagesManager.
 */
package com.telsaria.ampintellij.multilanguage

import com.intellij.util.xmlb.annotations.Attribute

class SupportedLanguageEP{
    @Attribute("fqn")
    lateinit var languageFqn: String


    @Attribute("language")
    lateinit var language: String
}
