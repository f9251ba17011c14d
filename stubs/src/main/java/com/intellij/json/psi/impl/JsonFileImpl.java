// Stand-in for the JSON plug-in's JsonFileImpl: a JSON file; its tree comes from Jackson's tokens.
package com.intellij.json.psi.impl;

import com.intellij.extapi.psi.PsiFileBase;
import com.intellij.json.JsonLanguage;
import com.intellij.json.psi.JsonFile;
import com.intellij.json.psi.JsonValue;
import com.intellij.psi.FileViewProvider;
import com.intellij.psi.PsiElement;
import com.intellij.psi.impl.source.tree.FileElement;

public class JsonFileImpl extends PsiFileBase implements JsonFile {
    public JsonFileImpl(FileViewProvider viewProvider) {
        super(viewProvider, JsonLanguage.INSTANCE);
    }

    @Override
    protected void buildTree(FileElement root, CharSequence text) {
        JsonTreeBuilder.build(root, text);
    }

    @Override
    public JsonValue getTopLevelValue() {
        for (PsiElement child = getFirstChild(); child != null; child = child.getNextSibling()) {
            if (child instanceof JsonValue) return (JsonValue) child;
        }
        return null;
    }
}
