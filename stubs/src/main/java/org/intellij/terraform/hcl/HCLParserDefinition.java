// Stand-in for the Terraform plug-in's parser definitions of HCL-Terraform files and of HIL (the interpolations in
// their strings): the lexer, the parser, the file and the PSI element of each node kind.
package org.intellij.terraform.hcl;

import com.intellij.extapi.psi.PsiFileBase;
import com.intellij.lang.ASTNode;
import com.intellij.lang.ParserDefinition;
import com.intellij.lang.PsiParser;
import com.intellij.lexer.Lexer;
import com.intellij.openapi.project.Project;
import com.intellij.psi.FileViewProvider;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiFile;
import com.intellij.psi.tree.IFileElementType;
import com.intellij.psi.tree.TokenSet;
import org.intellij.terraform.config.TerraformLanguage;
import org.intellij.terraform.hcl.psi.impl.HCLFileImpl;
import org.intellij.terraform.hil.HILLanguage;

public class HCLParserDefinition implements ParserDefinition {
    private static IFileElementType hclFile;
    private static IFileElementType hilFile;
    private final boolean hil;

    /** For HIL (the content of an interpolated string) or for HCL-Terraform files. */
    public HCLParserDefinition(boolean hil) {
        // One definition here serves both HIL and HCL-Terraform, chosen by hil, where the plug-in
        // has separate parser definitions for HCL, Terraform and HIL.
        this.hil = hil;
    }

    @Override
    public Lexer createLexer(Project project) {
        return new HCLLexer(hil);
    }

    @Override
    public PsiParser createParser(Project project) {
        return new HCLParser(hil);
    }

    @Override
    public synchronized IFileElementType getFileNodeType() {
        if (hil) return hilFile == null ? hilFile = new IFileElementType("HIL_FILE", HILLanguage.INSTANCE) : hilFile;
        return hclFile == null ? hclFile = new IFileElementType("HCL_FILE", TerraformLanguage.INSTANCE) : hclFile;
    }

    @Override
    public TokenSet getCommentTokens() {
        return TokenSet.create(HCLElementTypes.LINE_COMMENT, HCLElementTypes.BLOCK_COMMENT);
    }

    @Override
    public TokenSet getStringLiteralElements() {
        return TokenSet.create(HCLElementTypes.DOUBLE_QUOTED_STRING);
    }

    @Override
    public PsiElement createElement(ASTNode node) {
        return node.getElementType() instanceof HCLElementTypes.NodeType type ? type.psi.apply(node) : null;
    }

    @Override
    public PsiFile createFile(FileViewProvider viewProvider) {
        if (!hil) return new HCLFileImpl(viewProvider);
        return new PsiFileBase(viewProvider, HILLanguage.INSTANCE) {
        };
    }
}
