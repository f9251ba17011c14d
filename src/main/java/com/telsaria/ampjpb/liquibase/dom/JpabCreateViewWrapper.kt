/*
 * Exposes a Liquibase plugin CreateView DOM element through this plugin's CreateView interface,
 * forwarding DomElement members to the wrapped element.
 */
package com.telsaria.ampjpb.liquibase.dom

import com.intellij.util.xml.DomElement
import com.intellij.util.xml.GenericAttributeValue
import com.intellij.liquibase.common.dom.CreateView as LiquibaseCreateView

open class JpabCreateViewWrapper(private val createView: LiquibaseCreateView) : CreateView, DomElement by createView {
    override fun getViewName(): GenericAttributeValue<String> = createView.viewName
    /**
     * The view body reads and writes straight through to the wrapped element, so a value set here
     * is what it then returns, and null is passed on as is.
     */
    override fun getValue(): String? = createView.value
    override fun setValue(value: String?) {
        createView.value = value
    }

    override fun getPath(): GenericAttributeValue<String> = createView.path
}

/** Adapts the Liquibase plugin's DOM element to this plugin's [CreateView]. */
fun LiquibaseCreateView.wrap(): CreateView = JpabCreateViewWrapper(this)
