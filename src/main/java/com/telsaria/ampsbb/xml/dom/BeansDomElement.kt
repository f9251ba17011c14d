/*
 * Adds the alias and nested beans sub-tag lists to a bean container. allBeans recurses through the
 * nesting, so beans at any depth are found, with a tag's own beans first.
 */
package com.telsaria.ampsbb.xml.dom

import com.intellij.util.xml.SubTagList

/**
 * DOM root of a Spring XML configuration file, the beans tag: its beans, aliases and nested beans
 * tags (the profile-specific sections).
 */
interface BeansDomElement : BeanContainerDomElement {
    @get:SubTagList("alias")
    val aliases: List<AliasDomElement>

    @get:SubTagList("beans")
    val nestedBeans: List<BeansDomElement>

    /** The beans of this tag and of every nested beans tag, in document order of the tags. */
    val allBeans: List<BeanDomElement>
        get() = beans + nestedBeans.flatMap { it.allBeans }
}
