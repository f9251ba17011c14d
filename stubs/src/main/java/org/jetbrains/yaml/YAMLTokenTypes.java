// Stand-in for the YAML plug-in's YAMLTokenTypes: the kinds of the leaves of a YAML tree.
package org.jetbrains.yaml;

import com.intellij.psi.tree.IElementType;

public interface YAMLTokenTypes {
    IElementType SCALAR_KEY = new IElementType("SCALAR_KEY", YAMLLanguage.INSTANCE);
    IElementType SCALAR_TEXT = new IElementType("SCALAR_TEXT", YAMLLanguage.INSTANCE);
    IElementType SCALAR_STRING = new IElementType("SCALAR_STRING", YAMLLanguage.INSTANCE);
    IElementType SCALAR_DSTRING = new IElementType("SCALAR_DSTRING", YAMLLanguage.INSTANCE);
    IElementType COLON = new IElementType("COLON", YAMLLanguage.INSTANCE);
    IElementType SEQUENCE_MARKER = new IElementType("SEQUENCE_MARKER", YAMLLanguage.INSTANCE);
    IElementType DOCUMENT_MARKER = new IElementType("DOCUMENT_MARKER", YAMLLanguage.INSTANCE);
    IElementType COMMENT = new IElementType("COMMENT", YAMLLanguage.INSTANCE);
    IElementType WHITESPACE = new com.intellij.xml.impl.SpanTree.BlankType("WHITESPACE", YAMLLanguage.INSTANCE);
    IElementType INDENT = new com.intellij.xml.impl.SpanTree.BlankType("INDENT", YAMLLanguage.INSTANCE);
    IElementType EOL = new com.intellij.xml.impl.SpanTree.BlankType("EOL", YAMLLanguage.INSTANCE);
    IElementType TAG = new IElementType("TAG", YAMLLanguage.INSTANCE);
    IElementType TEXT = new IElementType("TEXT", YAMLLanguage.INSTANCE);
}
