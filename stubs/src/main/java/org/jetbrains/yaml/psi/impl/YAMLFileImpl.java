// Stand-in for the YAML plug-in's YAMLFileImpl: a YAML file; its tree comes from snakeyaml's events.
package org.jetbrains.yaml.psi.impl;

import com.intellij.extapi.psi.PsiFileBase;
import com.intellij.psi.FileViewProvider;
import com.intellij.psi.PsiElement;
import com.intellij.psi.impl.source.tree.FileElement;
import org.jetbrains.yaml.YAMLLanguage;
import org.jetbrains.yaml.psi.YAMLDocument;
import org.jetbrains.yaml.psi.YAMLFile;
import org.jetbrains.yaml.psi.YAMLPsiElement;

import java.util.ArrayList;
import java.util.List;

public class YAMLFileImpl extends PsiFileBase implements YAMLFile {
    public YAMLFileImpl(FileViewProvider viewProvider) {
        super(viewProvider, YAMLLanguage.INSTANCE);
    }

    /**
     * Here YAMLTreeBuilder builds the tree, while the plug-in's file gets it from its own lexer
     * and parser.
     */
    @Override
    protected void buildTree(FileElement root, CharSequence text) {
        YAMLTreeBuilder.build(root, text);
    }

    @Override
    public List<YAMLDocument> getDocuments() {
        List<YAMLDocument> result = new ArrayList<>();
        for (PsiElement child = getFirstChild(); child != null; child = child.getNextSibling()) {
            if (child instanceof YAMLDocument) result.add((YAMLDocument) child);
        }
        return result;
    }

    @Override
    public List<YAMLPsiElement> getYAMLElements() {
        return new ArrayList<>(getDocuments());
    }
}
