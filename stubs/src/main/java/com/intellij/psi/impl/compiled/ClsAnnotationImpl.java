// Stand-in for the IntelliJ Platform's ClsAnnotationImpl: an annotation of a compiled element with its attribute values
// (defaults from the annotation type).
package com.intellij.psi.impl.compiled;

import com.intellij.psi.JavaPsiFacade;
import com.intellij.psi.PsiAnnotation;
import com.intellij.psi.PsiAnnotationMemberValue;
import com.intellij.psi.PsiAnnotationMethod;
import com.intellij.psi.PsiAnnotationOwner;
import com.intellij.psi.PsiAnnotationParameterList;
import com.intellij.psi.PsiClass;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiIdentifier;
import com.intellij.psi.PsiJavaCodeReferenceElement;
import com.intellij.psi.PsiManager;
import com.intellij.psi.PsiMethod;
import com.intellij.psi.PsiNameValuePair;
import com.intellij.psi.search.GlobalSearchScope;
import org.objectweb.asm.Type;
import org.objectweb.asm.tree.AnnotationNode;

import java.util.ArrayList;
import java.util.List;

public class ClsAnnotationImpl extends ClsElementImpl implements PsiAnnotation {
    private final PsiElement parent;
    private final AnnotationNode node;

    ClsAnnotationImpl(PsiManager manager, PsiElement parent, AnnotationNode node) {
        super(manager);
        this.parent = parent;
        this.node = node;
    }

    @Override
    public PsiElement getParent() {
        return parent;
    }

    @Override
    public String getQualifiedName() {
        return className(Type.getType(node.desc).getInternalName());
    }

    @Override
    public PsiJavaCodeReferenceElement getNameReferenceElement() {
        return new ClsJavaCodeReferenceElementImpl(manager, this, getQualifiedName());
    }

    @Override
    public PsiAnnotationParameterList getParameterList() {
        List<PsiNameValuePair> pairs = new ArrayList<>();
        if (node.values != null) {
            for (int i = 0; i + 1 < node.values.size(); i += 2) {
                pairs.add(new ClsNameValuePairImpl(manager, this, (String) node.values.get(i), node.values.get(i + 1)));
            }
        }
        return new ClsAnnotationParameterListImpl(manager, this, pairs.toArray(PsiNameValuePair.EMPTY_ARRAY));
    }

    @Override
    public PsiAnnotationMemberValue findDeclaredAttributeValue(String attributeName) {
        String name = attributeName == null ? DEFAULT_REFERENCED_METHOD_NAME : attributeName;
        for (PsiNameValuePair pair : getParameterList().getAttributes()) {
            if (name.equals(pair.getName())) return pair.getValue();
        }
        return null;
    }

    @Override
    public PsiAnnotationMemberValue findAttributeValue(String attributeName) {
        PsiAnnotationMemberValue declared = findDeclaredAttributeValue(attributeName);
        if (declared != null) return declared;
        PsiClass annotationClass = resolveAnnotationType();
        if (annotationClass == null) return null;
        for (PsiMethod method : annotationClass.findMethodsByName(attributeName == null ? DEFAULT_REFERENCED_METHOD_NAME : attributeName, false)) {
            if (method instanceof PsiAnnotationMethod) return ((PsiAnnotationMethod) method).getDefaultValue();
        }
        return null;
    }

    @Override
    public PsiClass resolveAnnotationType() {
        return JavaPsiFacade.getInstance(getProject()).findClass(getQualifiedName(), GlobalSearchScope.allScope(getProject()));
    }

    @Override
    public <T extends PsiAnnotationMemberValue> T setDeclaredAttributeValue(String attributeName, T value) {
        // Throws UnsupportedOperationException in this stub, whereas the platform's compiled
        // elements refuse changes with an IncorrectOperationException.
        throw new UnsupportedOperationException("A compiled class cannot change");
    }

    @Override
    public PsiAnnotationOwner getOwner() {
        return parent instanceof PsiAnnotationOwner ? (PsiAnnotationOwner) parent : null;
    }

    @Override
    public String getText() {
        StringBuilder text = new StringBuilder("@").append(getQualifiedName());
        PsiNameValuePair[] pairs = getParameterList().getAttributes();
        if (pairs.length > 0) {
            text.append('(');
            for (int i = 0; i < pairs.length; i++) {
                if (i > 0) text.append(", ");
                text.append(pairs[i].getName()).append(" = ").append(pairs[i].getValue().getText());
            }
            text.append(')');
        }
        return text.toString();
    }

    @Override
    public String toString() {
        return "PsiAnnotation";
    }

    /** The PSI of an attribute value as ASM gives it. */
    static PsiAnnotationMemberValue value(PsiManager manager, PsiElement parent, Object value) {
        if (value instanceof List<?>) {
            return new ClsArrayInitializerMemberValueImpl(manager, parent, (List<?>) value);
        }
        if (value instanceof String[] && ((String[]) value).length == 2) {
            String[] constant = (String[]) value;
            return new ClsReferenceExpressionImpl(manager, parent, className(Type.getType(constant[0]).getInternalName()), constant[1]);
        }
        if (value instanceof Type) {
            return new ClsClassObjectAccessExpressionImpl(manager, parent, ((Type) value).getDescriptor());
        }
        if (value instanceof AnnotationNode) {
            return new ClsAnnotationImpl(manager, parent, (AnnotationNode) value);
        }
        return new ClsLiteralExpressionImpl(manager, parent, value);
    }

    /** One attribute of a compiled annotation. */
    static final class ClsNameValuePairImpl extends ClsElementImpl implements PsiNameValuePair {
        private final PsiElement parent;
        private final String name;
        private final Object value;

        ClsNameValuePairImpl(PsiManager manager, PsiElement parent, String name, Object value) {
            super(manager);
            this.parent = parent;
            this.name = name;
            this.value = value;
        }

        @Override
        public PsiElement getParent() {
            return parent;
        }

        @Override
        public String getName() {
            return name;
        }

        @Override
        public PsiElement setName(String name) {
            throw new UnsupportedOperationException("A compiled class cannot change");
        }

        @Override
        public PsiIdentifier getNameIdentifier() {
            // Always null in this stub, unlike the platform's compiled name-value pair, which
            // gives an identifier for the attribute name.
            return null;
        }

        @Override
        public PsiAnnotationMemberValue getValue() {
            return value(manager, this, value);
        }

        @Override
        public PsiAnnotationMemberValue setValue(PsiAnnotationMemberValue newValue) {
            throw new UnsupportedOperationException("A compiled class cannot change");
        }

        @Override
        public String getLiteralValue() {
            return value instanceof String ? (String) value : null;
        }

        @Override
        public String getText() {
            return name + " = " + getValue().getText();
        }
    }

    /** The attributes of a compiled annotation. */
    static final class ClsAnnotationParameterListImpl extends ClsElementImpl implements PsiAnnotationParameterList {
        private final PsiElement parent;
        private final PsiNameValuePair[] pairs;

        ClsAnnotationParameterListImpl(PsiManager manager, PsiElement parent, PsiNameValuePair[] pairs) {
            super(manager);
            this.parent = parent;
            this.pairs = pairs;
        }

        @Override
        public PsiElement getParent() {
            return parent;
        }

        @Override
        public PsiNameValuePair[] getAttributes() {
            return pairs;
        }

        @Override
        public PsiElement[] getChildren() {
            return pairs;
        }
    }
}
