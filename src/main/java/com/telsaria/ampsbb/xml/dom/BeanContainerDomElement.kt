/*
 * Exposes an element's bean sub-tags and collects their XmlBeanInfo, skipping beans that lack a
 * tag, id or class.
 */
package com.telsaria.ampsbb.xml.dom

import com.telsaria.ampsbb.xml.XmlBeanInfo
import com.intellij.util.xml.DomElement
import com.intellij.util.xml.SubTagList

interface BeanContainerDomElement : DomElement {
    @get:SubTagList("bean")
    val beans: List<BeanDomElement>

    val beanInfos: List<XmlBeanInfo>
        get() = beans.mapNotNull { it.beanInfo }
}
