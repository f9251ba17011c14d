// Stand-in for the Properties plug-in's PropertiesFileImpl: a .properties file; its properties in order, added as text.
package com.intellij.lang.properties.psi.impl;

import com.intellij.extapi.psi.PsiFileBase;
import com.intellij.lang.ASTFactory;
import com.intellij.lang.ASTNode;
import com.intellij.lang.properties.IProperty;
import com.intellij.lang.properties.PropertiesLanguage;
import com.intellij.lang.properties.parsing.PropertiesElementTypes;
import com.intellij.lang.properties.parsing.PropertiesTokenTypes;
import com.intellij.lang.properties.psi.PropertiesElementFactory;
import com.intellij.lang.properties.psi.PropertiesFile;
import com.intellij.psi.FileViewProvider;
import com.intellij.psi.PsiElement;
import com.intellij.psi.impl.source.tree.CompositeElement;
import com.intellij.psi.impl.source.tree.FileElement;
import com.intellij.psi.impl.source.tree.TreeElement;

import java.util.ArrayList;
import java.util.List;

public class PropertiesFileImpl extends PsiFileBase implements PropertiesFile {
    public PropertiesFileImpl(FileViewProvider viewProvider) {
        super(viewProvider, PropertiesLanguage.INSTANCE);
    }

    @Override
    protected void buildTree(FileElement root, CharSequence text) {
        PropertiesTreeBuilder.build(root, text);
    }

    private ASTNode list() {
        return getNode().findChildByType(PropertiesElementTypes.PROPERTIES_LIST);
    }

    @Override
    public List<IProperty> getProperties() {
        List<IProperty> result = new ArrayList<>();
        ASTNode list = list();
        if (list == null) return result;
        for (ASTNode child = list.getFirstChildNode(); child != null; child = child.getTreeNext()) {
            if (child.getPsi() instanceof IProperty) result.add((IProperty) child.getPsi());
        }
        return result;
    }

    @Override
    public IProperty findPropertyByKey(String key) {
        for (IProperty property : getProperties()) {
            if (key.equals(property.getKey())) return property;
        }
        return null;
    }

    @Override
    public synchronized PsiElement addPropertyAfter(IProperty property, IProperty anchor) {
        // one change at a time (the host's write lock), the property and its line break in one change
        ASTNode list = list();
        ASTNode copy = property.getPsiElement().getNode().copyElement();
        ASTNode before = anchor == null ? list.getFirstChildNode() : anchor.getPsiElement().getNode().getTreeNext();
        CompositeElement added = ASTFactory.composite(PropertiesElementTypes.PROPERTIES_LIST);
        if (anchor != null) added.rawAddChild(ASTFactory.leaf(PropertiesTokenTypes.WHITE_SPACE, "\n"));
        added.rawAddChild((TreeElement) copy);
        if (anchor == null && before != null) added.rawAddChild(ASTFactory.leaf(PropertiesTokenTypes.WHITE_SPACE, "\n"));
        list.addChildren(added.getFirstChildNode(), null, before);
        return copy.getPsi();
    }

    @Override
    public IProperty addPropertyAfter(String key, String value, IProperty anchor) {
        PropertiesFile made = PropertiesElementFactory.createPropertiesFile(getProject(), PropertiesTreeBuilder.write(key, value));
        return (IProperty) addPropertyAfter(made.getProperties().get(0), anchor);
    }
}
