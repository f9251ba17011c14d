/*
 * Tells whether a PSI file is Spring beans XML: an XML file whose root tag is beans in the beans
 * namespace.
 */
package com.telsaria.ampsbb.xml

import com.intellij.psi.PsiFile
import com.intellij.psi.xml.XmlFile

object XmlBeanUtils {
    fun isMyFile(file: PsiFile): Boolean {
        if (file !is XmlFile) return false

        val rootTag = file.rootTag ?: return false

        return rootTag.localName == XmlBeanConstants.Tag.BEANS
                && rootTag.namespace == XmlBeanConstants.XML_NS
    }
}
