// Stand-in for the Properties plug-in's PropertiesTokenTypes: the kinds of the leaves of a properties tree.
package com.intellij.lang.properties.parsing;

import com.intellij.lang.properties.PropertiesLanguage;
import com.intellij.lang.properties.psi.impl.PropertyKeyImpl;
import com.intellij.lang.properties.psi.impl.PropertyValueImpl;
import com.intellij.psi.tree.IElementType;
import com.intellij.xml.impl.SpanTree;

public interface PropertiesTokenTypes {
    IElementType KEY_CHARACTERS = new SpanTree.LeafType("KEY_CHARACTERS", PropertiesLanguage.INSTANCE, PropertyKeyImpl::new);
    IElementType VALUE_CHARACTERS = new SpanTree.LeafType("VALUE_CHARACTERS", PropertiesLanguage.INSTANCE, PropertyValueImpl::new);
    IElementType KEY_VALUE_SEPARATOR = new IElementType("KEY_VALUE_SEPARATOR", PropertiesLanguage.INSTANCE);
    IElementType END_OF_LINE_COMMENT = new IElementType("END_OF_LINE_COMMENT", PropertiesLanguage.INSTANCE);
    /**
     * The plug-in uses the platform's TokenType.WHITE_SPACE; this is a separate properties type.
     */
    IElementType WHITE_SPACE = new SpanTree.BlankType("WHITE_SPACE", PropertiesLanguage.INSTANCE);
}
