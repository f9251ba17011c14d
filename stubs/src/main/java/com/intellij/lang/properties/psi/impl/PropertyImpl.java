// Stand-in for the Properties plug-in's PropertyImpl: a "key = value" entry; key and value are its leaves.
package com.intellij.lang.properties.psi.impl;

import com.intellij.extapi.psi.ASTWrapperPsiElement;
import com.intellij.lang.ASTNode;
import com.intellij.lang.properties.parsing.PropertiesTokenTypes;
import com.intellij.lang.properties.psi.PropertiesFile;
import com.intellij.lang.properties.psi.Property;
import com.intellij.psi.PsiElement;
import com.intellij.psi.impl.source.tree.LeafElement;

import java.util.Map;

public class PropertyImpl extends ASTWrapperPsiElement implements Property {
    public PropertyImpl(ASTNode node) {
        super(node);
    }

    private Map.Entry<String, String> read() {
        return PropertiesTreeBuilder.read(getText());
    }

    @Override
    public String getName() {
        return getKey();
    }

    @Override
    public PsiElement setName(String name) {
        setText(name, getValue() == null ? "" : getValue());
        return this;
    }

    @Override
    public String getKey() {
        // Escapes are resolved here, as java.util.Properties reads them; the plug-in's getKey
        // gives the key as written.
        Map.Entry<String, String> entry = read();
        return entry == null ? null : entry.getKey();
    }

    @Override
    public String getValue() {
        // The value's escapes are resolved here too; the plug-in leaves that to getUnescapedValue.
        Map.Entry<String, String> entry = read();
        return entry == null ? null : entry.getValue();
    }

    @Override
    public void setValue(String value) {
        String key = getKey();
        setText(key == null ? "" : key, value);
    }

    /** Writes key and value escaped into the key and value leaves. */
    private void setText(String key, String value) {
        String line = PropertiesTreeBuilder.write(key, value);
        int separator = line.indexOf('=');
        ASTNode keyNode = getNode().findChildByType(PropertiesTokenTypes.KEY_CHARACTERS);
        ASTNode valueNode = getNode().findChildByType(PropertiesTokenTypes.VALUE_CHARACTERS);
        if (keyNode instanceof LeafElement) ((LeafElement) keyNode).replaceWithText(line.substring(0, separator));
        if (valueNode instanceof LeafElement) ((LeafElement) valueNode).replaceWithText(line.substring(separator + 1));
        else getNode().addLeaf(PropertiesTokenTypes.VALUE_CHARACTERS, line.substring(separator + 1), null);
    }

    @Override
    public PropertiesFile getPropertiesFile() {
        return (PropertiesFile) getContainingFile();
    }

    @Override
    public PsiElement getPsiElement() {
        return this;
    }
}
