/*
 * Finds and edits parts of a Groovy build script's PSI tree. The lookups scan only the direct
 * children of a file or closure block. Method calls match when their first child's text equals the
 * name, optionally with exactly one closure argument. Assignments match when their left side's
 * text equals the parameter name. The insertion helpers place an element before an anchor, by
 * default the closing brace. They add line terminators where a neighbour is not a line break, then
 * reformat the new element.
 */
package com.telsaria.ampsbb.docker.buildpacks.gradle;

import com.intellij.psi.PsiElement;
import com.intellij.psi.codeStyle.CodeStyleManager;
import com.intellij.psi.impl.source.tree.LeafPsiElement;
import com.intellij.psi.util.PsiTreeUtil;

import java.util.Arrays;

import org.jetbrains.annotations.Contract;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.jetbrains.plugins.groovy.lang.psi.GroovyElementTypes;
import org.jetbrains.plugins.groovy.lang.psi.GroovyFile;
import org.jetbrains.plugins.groovy.lang.psi.GroovyPsiElementFactory;
import org.jetbrains.plugins.groovy.lang.psi.api.statements.blocks.GrClosableBlock;
import org.jetbrains.plugins.groovy.lang.psi.api.statements.expressions.GrAssignmentExpression;
import org.jetbrains.plugins.groovy.lang.psi.api.statements.expressions.GrExpression;
import org.jetbrains.plugins.groovy.lang.psi.api.statements.expressions.path.GrMethodCallExpression;

public class ProjectParseHelper {
    @Nullable
    public static GrExpression getMethodCallClosureParamValue(@NotNull GrClosableBlock closableBlock, @NotNull String paramName) {

        // An assignment with no right-hand side is never returned by the lookup. For example,
        // `name = 'app'` with paramName "name" yields the `'app'` expression.
        GrAssignmentExpression assignmentExpression = getMethodCallClosureParamExpression(closableBlock, paramName);

        return assignmentExpression != null ? assignmentExpression.getRValue() : null;
    }

    @Nullable
    public static GrAssignmentExpression getMethodCallClosureParamExpression(@NotNull GrClosableBlock closableBlock, @NotNull String paramName) {
        // Assignments nested in inner closures are not seen, and the first match in source order
        // wins.
        return Arrays.stream(closableBlock.getChildren())
                .filter((psiElement) -> psiElement instanceof GrAssignmentExpression)
                .map((psiElement) -> (GrAssignmentExpression) psiElement)
                .filter((expr) -> paramName.equals(expr.getLValue().getText()) && expr.getRValue() != null)
                .findFirst()
                .orElse(null);
    }

    @Nullable
    public static GrMethodCallExpression getMethodCall(@NotNull GroovyFile gradleFile,
                                                       @NotNull String methodName,
                                                       boolean withClosableBlock) {
        return PsiTreeUtil.getChildrenOfTypeAsList(gradleFile, GrMethodCallExpression.class).stream()
                .filter(expr -> methodName.equals(expr.getFirstChild().getText()))
                .filter(expr -> expr.getClosureArguments().length == 1 || !withClosableBlock)
                .findFirst()
                .orElse(null);
    }

    @Nullable
    public static GrClosableBlock getMethodClosableBlock(@NotNull GroovyFile gradleFile, @NotNull String methodName) {
        GrMethodCallExpression methodCall = getMethodCall(gradleFile, methodName, true);
        // Indexing [0] holds because getMethodCall was asked for calls with exactly one closure
        // argument.
        return methodCall == null ? null : methodCall.getClosureArguments()[0];
    }

    @NotNull
    public static GrMethodCallExpression[] getMethodsCalls(@NotNull GrClosableBlock closableBlock,
                                                           @NotNull String methodName,
                                                           boolean withClosableBlock) {
        // Uses the same matching as getMethodCall but collects every match in order. The result is
        // an empty array when nothing matches.
        return Arrays.stream(closableBlock.getChildren())
                .filter((psiElement) -> psiElement instanceof GrMethodCallExpression)
                .map((psiElement) -> (GrMethodCallExpression) psiElement)
                .filter((expr) -> methodName.equals(expr.getFirstChild().getText()))
                .filter(expr -> expr.getClosureArguments().length == 1 || !withClosableBlock)
                .toArray(GrMethodCallExpression[]::new);
    }

    public static void addElementToClosableBlock(@NotNull GrClosableBlock closableBlock, @NotNull PsiElement newElem) {
        addElementToClosableBlock(closableBlock, newElem, closableBlock.getRBrace());
    }

    public static void addElementToClosableBlock(@NotNull GrClosableBlock closableBlock,
                                                 @NotNull PsiElement newElem,
                                                 @Nullable PsiElement anchorElement) {
        // Without an anchor nothing is inserted. This happens when the one-argument overload gets
        // no closing brace.
        if (anchorElement == null) {
            return;
        }

        PsiElement prevDependsRBraceElem = anchorElement.getPrevSibling();
        PsiElement createdElement;
        // isNewLineElement is true when the previous sibling is not a line break. In that case a
        // terminator goes before the anchor and the element after it, so the element starts a
        // fresh line. Otherwise it goes directly before the anchor.
        if (isNewLineElement(prevDependsRBraceElem)) {
            PsiElement newLine = addNewLine(closableBlock, anchorElement, true);
            createdElement = closableBlock.addAfter(newElem, newLine);
        } else {
            createdElement = closableBlock.addBefore(newElem, anchorElement);
        }
        CodeStyleManager codeStyleManager = CodeStyleManager.getInstance(closableBlock.getProject());
        codeStyleManager.reformat(createdElement);

        PsiElement nextSibling = createdElement.getNextSibling();
        // If what follows is not a line break, one is added after the element so the anchor, such
        // as the closing brace, stays on its own line.
        if (isNewLineElement(nextSibling)) {
            addNewLine(closableBlock, createdElement, false);
        }
    }

    // Returns true when the element is not a Groovy line break leaf.
    @Contract("null -> true")
    public static boolean isNewLineElement(@Nullable PsiElement element) {
        return !(element instanceof LeafPsiElement) || ((LeafPsiElement) element).getElementType() != GroovyElementTypes.NL;
    }

    public static PsiElement addNewLine(PsiElement ownerElement, PsiElement anchorElem, boolean isBefore) {
        GroovyPsiElementFactory groovyPsiElementFactory = GroovyPsiElementFactory.getInstance(ownerElement.getProject());
        // Creates a single line terminator. The inserted element is returned so that callers can
        // anchor further insertions on it.
        PsiElement newLineElement = groovyPsiElementFactory.createLineTerminator(1);
        return isBefore ? ownerElement.addBefore(newLineElement, anchorElem) : ownerElement.addAfter(newLineElement, anchorElem);
    }
}
