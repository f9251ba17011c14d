/*
 * Lets structure nodes report whether they are inherited, which decides their color.
 */
package com.telsaria.ampintellij.docker.compose.structure

interface InheritedTreeElement {
    fun isInherited(): Boolean
}
