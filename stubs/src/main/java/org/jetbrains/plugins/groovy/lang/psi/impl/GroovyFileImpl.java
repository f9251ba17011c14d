// Part of the Groovy stand-in: a .groovy or .gradle file; its tree comes from Groovy's own parser.
package org.jetbrains.plugins.groovy.lang.psi.impl;

import com.intellij.extapi.psi.PsiFileBase;
import com.intellij.psi.FileViewProvider;
import com.intellij.psi.impl.source.tree.FileElement;
import org.jetbrains.plugins.groovy.GroovyLanguage;
import org.jetbrains.plugins.groovy.lang.psi.GroovyFile;
import org.jetbrains.plugins.groovy.lang.psi.api.statements.GrStatement;
import org.jetbrains.annotations.NotNull;

public class GroovyFileImpl extends PsiFileBase implements GroovyFile {
    public GroovyFileImpl(FileViewProvider viewProvider) {
        super(viewProvider, GroovyLanguage.INSTANCE);
    }

    @Override
    protected void buildTree(FileElement root, CharSequence text) {
        GroovyTreeBuilder.build(root, text);
    }

    @Override
    public GrStatement @NotNull [] getStatements() {
        return GrStatementImpl.statements(this);
    }

    @Override
    public @NotNull GrStatement addStatementBefore(@NotNull GrStatement statement, GrStatement anchor) {
        return GrStatementImpl.addStatement(this, statement, anchor, null);
    }
}
