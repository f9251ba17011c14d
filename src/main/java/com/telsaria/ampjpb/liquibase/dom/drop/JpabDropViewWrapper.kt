/*
 * Adapts the IntelliJ Liquibase DropView element to this package's DropView, forwarding every
 * DomElement call to it.
 */
package com.telsaria.ampjpb.liquibase.dom.drop

import com.intellij.util.xml.DomElement
import com.intellij.util.xml.GenericAttributeValue

open class JpabDropViewWrapper(private val dropView: com.intellij.liquibase.common.dom.drop.DropView) : DropView, DomElement by dropView {
    override fun getViewName(): GenericAttributeValue<String> = dropView.viewName
}

/**
 * Wraps the receiver itself, not a copy.
 */
fun com.intellij.liquibase.common.dom.drop.DropView.wrap(): DropView = JpabDropViewWrapper(this)
