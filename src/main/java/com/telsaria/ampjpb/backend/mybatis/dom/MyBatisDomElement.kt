/*
 * DOM model of a mapper XML root, exposing its resultMap child tags.
 */
package com.telsaria.ampjpb.backend.mybatis.dom

import com.intellij.util.xml.DomElement
import com.intellij.util.xml.SubTagList

interface MyBatisDomElement : DomElement {

    @SubTagList("resultMap")
    fun getResultMap(): List<ResultMapDomElement>
}
