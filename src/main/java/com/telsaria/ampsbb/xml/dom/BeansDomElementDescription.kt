/*
 * Binds the beans root tag in the Spring beans namespace to BeansDomElement, and accepts a file
 * only when indexing is not running and XmlBeanUtils also accepts it.
 */
package com.telsaria.ampsbb.xml.dom

import com.telsaria.ampsbb.xml.XmlBeanUtils
import com.intellij.openapi.module.Module
import com.intellij.openapi.project.DumbService
import com.intellij.psi.xml.XmlFile
import com.intellij.util.xml.DomFileDescription

class BeansDomElementDescription : DomFileDescription<BeansDomElement>(
        BeansDomElement::class.java, "beans",
        "http://www.springframework.org/schema/beans") {

    override fun isMyFile(file: XmlFile, module: Module?): Boolean {
        return !DumbService.isDumb(file.project) && XmlBeanUtils.isMyFile(file)
    }
}
