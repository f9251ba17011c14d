/*
 * Registers the mapper DOM model for XML files whose root tag is "mapper" in the MyBatis mapper
 * DTD namespace. The module is ignored, and the companion check also works without one.
 */
package com.telsaria.ampjpb.backend.mybatis.dom

import com.intellij.openapi.module.Module
import com.intellij.openapi.project.DumbService
import com.intellij.psi.xml.XmlFile
import com.intellij.util.xml.DomFileDescription

class MyBatisMapperDomElementDescription
    : DomFileDescription<MyBatisDomElement>(MyBatisDomElement::class.java, ROOT_TAG_NAME) {

    override fun isMyFile(file: XmlFile, module: Module?): Boolean = isMyFile(file)

    companion object {

        const val ROOT_TAG_NAME = "mapper"

        fun isMyFile(file: XmlFile): Boolean {
            // No file is claimed while indexing is in progress.
            return if (DumbService.isDumb(file.project)) false
            else {
                // A file with no root tag is not a mapper file.
                file.rootTag?.let { rootTag ->
                    rootTag.localName == ROOT_TAG_NAME &&
                            rootTag.namespace == "http://mybatis.org/dtd/mybatis-3-mapper.dtd"
                } ?: false
            }
        }
    }
}
