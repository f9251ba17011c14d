// Stand-in for the YAML plug-in's YAMLElementTypes: the kinds of the inner nodes of a YAML tree, and token groups.
package org.jetbrains.yaml;

import com.intellij.psi.tree.IElementType;
import com.intellij.psi.tree.IFileElementType;
import com.intellij.psi.tree.TokenSet;

public interface YAMLElementTypes {
    IFileElementType FILE = new IFileElementType("YAML file", YAMLLanguage.INSTANCE);
    IElementType DOCUMENT = new IElementType("Document", YAMLLanguage.INSTANCE);
    IElementType KEY_VALUE_PAIR = new IElementType("Key value pair", YAMLLanguage.INSTANCE);
    IElementType MAPPING = new IElementType("Mapping", YAMLLanguage.INSTANCE);
    IElementType SEQUENCE = new IElementType("Sequence", YAMLLanguage.INSTANCE);
    IElementType HASH = new IElementType("Hash", YAMLLanguage.INSTANCE);
    IElementType ARRAY = new IElementType("Array", YAMLLanguage.INSTANCE);
    IElementType SEQUENCE_ITEM = new IElementType("Sequence item", YAMLLanguage.INSTANCE);
    IElementType SCALAR_PLAIN_VALUE = new IElementType("Plain scalar value", YAMLLanguage.INSTANCE);
    IElementType SCALAR_QUOTED_STRING = new IElementType("Quoted string value", YAMLLanguage.INSTANCE);
    IElementType SCALAR_TEXT_VALUE = new IElementType("Block scalar value", YAMLLanguage.INSTANCE);

    TokenSet EOL_ELEMENTS = TokenSet.create(YAMLTokenTypes.EOL);
    TokenSet SPACE_ELEMENTS = TokenSet.create(YAMLTokenTypes.EOL, YAMLTokenTypes.WHITESPACE, YAMLTokenTypes.INDENT);
}
