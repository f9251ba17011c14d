// Stand-in for the IntelliJ Platform's JavaElementType: the node kinds of Java PSI, each creating its PSI class.
package com.intellij.psi.impl.source.tree.java;

import com.intellij.lang.ASTNode;
import com.intellij.lang.java.JavaLanguage;
import com.intellij.psi.JavaTokenType;
import com.intellij.psi.impl.source.tree.CompositeElement;
import com.intellij.psi.impl.source.tree.LeafPsiElement;
import com.intellij.psi.impl.source.tree.PsiCommentImpl;
import com.intellij.psi.tree.ICompositeElementType;
import com.intellij.psi.tree.IElementType;
import com.intellij.psi.tree.ILeafElementType;

import java.util.function.Function;

public final class JavaElementType {
    private JavaElementType() {
    }

    /** A Java token kind; its leaves are identifiers, keywords, comments or other tokens. */
    public static final class JavaTokenElementType extends IElementType implements ILeafElementType {
        public JavaTokenElementType(String debugName) {
            super(debugName, JavaLanguage.INSTANCE);
        }

        @Override
        public ASTNode createLeafNode(CharSequence leafText) {
            if (this == JavaTokenType.IDENTIFIER) return new PsiIdentifierImpl(leafText);
            // This stub gives every keyword the one KEYWORD token type. The platform gives each
            // keyword its own type, such as CLASS_KEYWORD or PUBLIC_KEYWORD.
            if (this == JavaTokenType.KEYWORD) return new PsiKeywordImpl(leafText);
            if (this == JavaTokenType.END_OF_LINE_COMMENT || this == JavaTokenType.C_STYLE_COMMENT
                    || this == JavaTokenType.DOC_COMMENT) {
                return new PsiCommentImpl(this, leafText);
            }
            return new PsiJavaTokenImpl(this, leafText);
        }
    }

    /** A Java node kind with the PSI class that stands for it. */
    public static final class JavaCompositeElementType extends IElementType implements ICompositeElementType {
        private final Function<IElementType, CompositeElement> factory;

        public JavaCompositeElementType(String debugName, Function<IElementType, CompositeElement> factory) {
            super(debugName, JavaLanguage.INSTANCE);
            this.factory = factory;
        }

        @Override
        public ASTNode createCompositeNode() {
            return factory.apply(this);
        }
    }

    private static IElementType type(String name, Function<IElementType, CompositeElement> factory) {
        return new JavaCompositeElementType(name, factory);
    }

    public static final IElementType PACKAGE_STATEMENT = type("PACKAGE_STATEMENT", PsiPackageStatementImpl::new);
    public static final IElementType IMPORT_LIST = type("IMPORT_LIST", PsiImportListImpl::new);
    public static final IElementType IMPORT_STATEMENT = type("IMPORT_STATEMENT", PsiImportStatementImpl::new);
    public static final IElementType IMPORT_STATIC_STATEMENT = type("IMPORT_STATIC_STATEMENT", PsiImportStaticStatementImpl::new);
    public static final IElementType CLASS = type("CLASS", com.intellij.psi.impl.source.PsiClassImpl::new);
    public static final IElementType ANONYMOUS_CLASS = type("ANONYMOUS_CLASS", PsiAnonymousClassImpl::new);
    public static final IElementType ENUM_CONSTANT = type("ENUM_CONSTANT", PsiEnumConstantImpl::new);
    public static final IElementType FIELD = type("FIELD", PsiFieldImpl::new);
    public static final IElementType METHOD = type("METHOD", com.intellij.psi.impl.source.PsiMethodImpl::new);
    public static final IElementType ANNOTATION_METHOD = type("ANNOTATION_METHOD", PsiAnnotationMethodImpl::new);
    public static final IElementType CLASS_INITIALIZER = type("CLASS_INITIALIZER", PsiClassInitializerImpl::new);
    public static final IElementType MODIFIER_LIST = type("MODIFIER_LIST", PsiModifierListImpl::new);
    public static final IElementType ANNOTATION = type("ANNOTATION", PsiAnnotationImpl::new);
    public static final IElementType ANNOTATION_PARAMETER_LIST = type("ANNOTATION_PARAMETER_LIST", PsiAnnotationParameterListImpl::new);
    public static final IElementType NAME_VALUE_PAIR = type("NAME_VALUE_PAIR", PsiNameValuePairImpl::new);
    public static final IElementType ANNOTATION_ARRAY_INITIALIZER = type("ANNOTATION_ARRAY_INITIALIZER", PsiArrayInitializerMemberValueImpl::new);
    public static final IElementType PARAMETER_LIST = type("PARAMETER_LIST", PsiParameterListImpl::new);
    public static final IElementType PARAMETER = type("PARAMETER", PsiParameterImpl::new);
    public static final IElementType RECORD_HEADER = type("RECORD_HEADER", PsiRecordHeaderImpl::new);
    public static final IElementType RECORD_COMPONENT = type("RECORD_COMPONENT", PsiRecordComponentImpl::new);
    public static final IElementType TYPE = type("TYPE", PsiTypeElementImpl::new);
    public static final IElementType JAVA_CODE_REFERENCE = type("JAVA_CODE_REFERENCE", PsiJavaCodeReferenceElementImpl::new);
    public static final IElementType REFERENCE_PARAMETER_LIST = type("REFERENCE_PARAMETER_LIST", PsiReferenceParameterListImpl::new);
    public static final IElementType TYPE_PARAMETER_LIST = type("TYPE_PARAMETER_LIST", PsiTypeParameterListImpl::new);
    public static final IElementType TYPE_PARAMETER = type("TYPE_PARAMETER", PsiTypeParameterImpl::new);
    public static final IElementType EXTENDS_LIST = type("EXTENDS_LIST", PsiReferenceListImpl::new);
    public static final IElementType IMPLEMENTS_LIST = type("IMPLEMENTS_LIST", PsiReferenceListImpl::new);
    public static final IElementType THROWS_LIST = type("THROWS_LIST", PsiReferenceListImpl::new);
    public static final IElementType EXTENDS_BOUND_LIST = type("EXTENDS_BOUND_LIST", PsiReferenceListImpl::new);
    public static final IElementType PERMITS_LIST = type("PERMITS_LIST", PsiReferenceListImpl::new);
    public static final IElementType CODE_BLOCK = type("CODE_BLOCK", PsiCodeBlockImpl::new);
    public static final IElementType RETURN_STATEMENT = type("RETURN_STATEMENT", PsiReturnStatementImpl::new);
    public static final IElementType EXPRESSION_STATEMENT = type("EXPRESSION_STATEMENT", PsiExpressionStatementImpl::new);
    public static final IElementType DECLARATION_STATEMENT = type("DECLARATION_STATEMENT", PsiDeclarationStatementImpl::new);
    public static final IElementType LOCAL_VARIABLE = type("LOCAL_VARIABLE", PsiLocalVariableImpl::new);
    /**
     * STATEMENT and EXPRESSION are catch-all kinds with no platform counterpart. The platform has
     * a separate kind for each statement and expression form, such as IF_STATEMENT.
     */
    public static final IElementType STATEMENT = type("STATEMENT", PsiStatementImpl::new);
    public static final IElementType LITERAL_EXPRESSION = type("LITERAL_EXPRESSION", PsiLiteralExpressionImpl::new);
    public static final IElementType REFERENCE_EXPRESSION = type("REFERENCE_EXPRESSION", PsiReferenceExpressionImpl::new);
    public static final IElementType METHOD_CALL_EXPRESSION = type("METHOD_CALL_EXPRESSION", PsiMethodCallExpressionImpl::new);
    public static final IElementType EXPRESSION_LIST = type("EXPRESSION_LIST", PsiExpressionListImpl::new);
    public static final IElementType NEW_EXPRESSION = type("NEW_EXPRESSION", PsiNewExpressionImpl::new);
    public static final IElementType CLASS_OBJECT_ACCESS_EXPRESSION = type("CLASS_OBJECT_ACCESS_EXPRESSION", PsiClassObjectAccessExpressionImpl::new);
    public static final IElementType BINARY_EXPRESSION = type("BINARY_EXPRESSION", PsiBinaryExpressionImpl::new);
    public static final IElementType LAMBDA_EXPRESSION = type("LAMBDA_EXPRESSION", PsiLambdaExpressionImpl::new);
    public static final IElementType METHOD_REF_EXPRESSION = type("METHOD_REF_EXPRESSION", PsiMethodReferenceExpressionImpl::new);
    public static final IElementType ARRAY_INITIALIZER_EXPRESSION = type("ARRAY_INITIALIZER_EXPRESSION", PsiArrayInitializerExpressionImpl::new);
    public static final IElementType EXPRESSION = type("EXPRESSION", PsiExpressionImpl::new);
}
