// Stand-in for the Properties plug-in's PropertiesElementTypes: the kinds of the inner nodes of a properties tree.
package com.intellij.lang.properties.parsing;

import com.intellij.lang.properties.PropertiesLanguage;
import com.intellij.psi.tree.IElementType;

public interface PropertiesElementTypes {
    /**
     * These are plain element types, unlike the plug-in's, which use stubs.
     */
    com.intellij.psi.tree.IFileElementType FILE = new com.intellij.psi.tree.IFileElementType("Properties file", PropertiesLanguage.INSTANCE);
    IElementType PROPERTIES_LIST = new IElementType("PROPERTIES_LIST", PropertiesLanguage.INSTANCE);
    IElementType PROPERTY = new IElementType("PROPERTY", PropertiesLanguage.INSTANCE);
}
