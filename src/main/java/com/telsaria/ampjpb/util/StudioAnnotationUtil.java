/*
 * Reads attribute values from annotations in the IntelliJ PSI. It finds annotations on a
 * modifier-list owner either by qualified name or through an AnnotationDescriptor, whose getFqn is
 * resolved against the owner's project and module. It then turns attribute values into strings,
 * numbers, booleans, enum names or types. Descriptor overloads resolve the name and hand off to
 * the name-based overloads, which find the annotation and call the per-annotation extractor.
 * "Declared" readers use findDeclaredAttributeValue and so see only attributes written in source,
 * while the others use findAttributeValue, which can also yield the annotation type's default. All
 * methods are static and share no state.
 */
package com.telsaria.ampjpb.util;

import com.telsaria.ampjpb.backend.ed.annotation.attr.AnnotationDescriptor;
import com.intellij.codeInsight.AnnotationUtil;
import com.intellij.openapi.module.Module;
import com.intellij.openapi.module.ModuleUtil;
import com.intellij.openapi.project.Project;
import com.intellij.psi.JavaPsiFacade;
import com.intellij.psi.PsiAnnotation;
import com.intellij.psi.PsiAnnotationMemberValue;
import com.intellij.psi.PsiArrayInitializerMemberValue;
import com.intellij.psi.PsiClass;
import com.intellij.psi.PsiClassObjectAccessExpression;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiEnumConstant;
import com.intellij.psi.PsiLiteral;
import com.intellij.psi.PsiLiteralExpression;
import com.intellij.psi.PsiLiteralValue;
import com.intellij.psi.PsiModifierListOwner;
import com.intellij.psi.PsiReferenceExpression;
import com.intellij.psi.PsiType;
import com.intellij.psi.util.ClassUtil;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.List;
import java.util.stream.Collectors;

import one.util.streamex.StreamEx;

import org.apache.commons.lang3.StringUtils;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class StudioAnnotationUtil {
    /**
     * Returns the initializers of an array value, a single-element list for a plain value,
     * or an empty list when the attribute is absent.
     */
    public static @NotNull List<@NotNull PsiAnnotationMemberValue>
    getAttributeValueElements(@NotNull PsiAnnotation annotation, @Nullable String attributeName) {
        // For an array such as {A, B} the result holds both initializers. Arrays.asList wraps the
        // PSI array, so the returned list is fixed-size, and callers must not add to it.
        PsiAnnotationMemberValue attributeValue = annotation.findAttributeValue(attributeName);
        if (attributeValue instanceof PsiArrayInitializerMemberValue) {
            PsiArrayInitializerMemberValue arrayInitializerMemberValue = (PsiArrayInitializerMemberValue) attributeValue;
            return Arrays.asList(arrayInitializerMemberValue.getInitializers());
        } else if (attributeValue == null) {
            return List.of();
        } else {
            return List.of(attributeValue);
        }
    }

    /**
     * Collects strings from either an array attribute or a single literal. The result stays an
     * empty mutable list when the attribute is absent, is some other kind of value, or no parser
     * handles the literal.
     */
    public static Collection<String> getArrayAttributeValue(PsiAnnotation annotation, @Nullable String attributeName) {
        PsiAnnotationMemberValue attributeValue = annotation.findAttributeValue(attributeName);
        List<String> result = new ArrayList<>();
        if (attributeValue instanceof PsiArrayInitializerMemberValue) {
            // Passes the member value, not the annotation, to the overload below, which flattens
            // each initializer's parsed strings in order.
            result = getArrayAttributeValue(attributeValue);
        } else if (attributeValue instanceof PsiLiteral) {
            // A single literal can still produce several strings, because the parser returns a
            // list.
            List<String> literalValue = processLiteralValue(attributeValue);
            if (literalValue != null) {
                result = literalValue;
            }
        }

        return result;
    }

    /**
     * The cast is unchecked, so the caller must pass an array initializer or a ClassCastException
     * is thrown. Initializers with no parser are skipped and contribute nothing.
     */
    public static List<String> getArrayAttributeValue(PsiAnnotationMemberValue attributeValue) {
        List<String> result = new ArrayList<>();
        for (PsiAnnotationMemberValue value : ((PsiArrayInitializerMemberValue) attributeValue).getInitializers()) {
            List<String> literalValue = processLiteralValue(value);
            if (literalValue != null) {
                result.addAll(literalValue);
            }
        }
        return result;
    }

    /**
     * A null result means no AnnotationParser instance was obtained for this value. Both callers
     * treat that as "add nothing" rather than as an error.
     */
    private static List<String> processLiteralValue(PsiAnnotationMemberValue value) {
        AnnotationParser annotationParser = AnnotationParser.Companion.getInstance(value);
        if (annotationParser != null) {
            return annotationParser.processLiteralValue(value);
        }
        return null;
    }

    @Nullable
    public static PsiAnnotation findJpbAnnotation(PsiModifierListOwner listOwner, AnnotationDescriptor... descriptors) {
        Project project = listOwner.getProject();
        Module module = ModuleUtil.findModuleForPsiElement(listOwner);
        for (AnnotationDescriptor descriptor : descriptors) {
            PsiAnnotation result = AnnotationUtil.findAnnotation(listOwner, descriptor.getFqn(project, module));
            if (result != null) {
                return result;
            }
        }
        return null;
    }

    /**
     * Resolves every descriptor to a name first, then returns every matching annotation on the
     * owner, not just the first one.
     */
    public static List<PsiAnnotation> findAllJpbAnnotations(PsiModifierListOwner listOwner, AnnotationDescriptor... descriptors) {
        Project project = listOwner.getProject();
        Module module = ModuleUtil.findModuleForPsiElement(listOwner);

        List<String> annotationFqns = Arrays.stream(descriptors)
                .map(descriptor -> descriptor.getFqn(project, module))
                .collect(Collectors.toList());
        return AnnotationUtil.findAllAnnotations(listOwner, annotationFqns, true);
    }

    /**
     * Supports repeatable annotations written either directly or wrapped in their container
     * annotation. Exactly one of the two forms is expected.
     */
    public static List<PsiAnnotation> findAllJpbAnnotationsWithContainer(PsiModifierListOwner listOwner,
                                                                         AnnotationDescriptor containerDesc,
                                                                         AnnotationDescriptor annotationDesc) {
        List<PsiAnnotation> annotations = findAllJpbAnnotations(listOwner, annotationDesc);
        List<PsiAnnotation> containers = findAllJpbAnnotations(listOwner, containerDesc);
        // Finding both the direct form and the container form on one owner is rejected.
        if (!annotations.isEmpty() && !containers.isEmpty()) {
            throw new IllegalArgumentException();
        }

        if (!containers.isEmpty()) {
            Project project = listOwner.getProject();
            Module module = ModuleUtil.findModuleForPsiElement(listOwner);
            // Only the first container is read. Its "value" array is filtered to nested
            // annotations whose qualified name matches annotationDesc, and the result is copied
            // into a fresh ArrayList.
            return new ArrayList<>(getArrayValueAnnotations(containers.get(0),
                                                            "value",
                                                            annotationDesc.getFqn(project, module)));
        } else {
            return annotations;
        }
    }

    public static boolean hasJpbAnnotation(PsiModifierListOwner listOwner, AnnotationDescriptor ... descriptors) {
        return findJpbAnnotation(listOwner, descriptors) != null;
    }

    public static @Nullable String
    getStringAttributeValue(PsiModifierListOwner listOwner, String annotationName, String attributeName) {
        // Takes a plain qualified name, not a descriptor, so no project or module resolution
        // happens here.
        PsiAnnotation annotation = AnnotationUtil.findAnnotation(listOwner, annotationName);
        return annotation == null ? null : AnnotationUtil.getStringAttributeValue(annotation, attributeName);
    }

    /**
     * The default is returned whenever the library lookup yields null, for example when the
     * attribute is missing.
     */
    public static String getStringAttributeValue(@NotNull PsiAnnotation annotation, String name, String defaultValue) {
        String value = AnnotationUtil.getStringAttributeValue(annotation, name);
        return value != null ? value : defaultValue;
    }

    public static String getDeclaredStringAttributeValue(PsiModifierListOwner listOwner,
                                                         AnnotationDescriptor descriptor,
                                                         String attributeName) {
        PsiAnnotation annotation = findJpbAnnotation(listOwner, descriptor);
        return annotation == null ? null : AnnotationUtil.getDeclaredStringAttributeValue(annotation, attributeName);
    }

    public static List<String> getDeclaredStringAttributeValues(PsiModifierListOwner listOwner,
                                                                AnnotationDescriptor descriptor,
                                                                String attributeName) {
        // Produces one entry per annotation found, in the same order. An entry is null where that
        // annotation does not declare the attribute.
        return findAllJpbAnnotations(listOwner, descriptor).stream()
                .map(annotation -> AnnotationUtil.getDeclaredStringAttributeValue(annotation, attributeName))
                .collect(Collectors.toList());
    }

    public static @Nullable Long getDeclaredLongAttributeValue(@NotNull PsiAnnotation anno, @Nullable String attributeName) {
        final PsiAnnotationMemberValue attrValue = anno.findDeclaredAttributeValue(attributeName);
        // Constant evaluation folds expressions, so `timeout = 60 * 1000` gives 60000. Any
        // non-Number result becomes null.
        final Object constValue =
                JavaPsiFacade.getInstance(anno.getProject()).getConstantEvaluationHelper()
                        .computeConstantExpression(attrValue);
        return constValue instanceof Number ? ((Number) constValue).longValue() : null;
    }

    public static @Nullable Integer getDeclaredIntAttributeValue(@NotNull PsiAnnotation anno, @Nullable String attributeName) {
        final PsiAnnotationMemberValue attrValue = anno.findDeclaredAttributeValue(attributeName);
        // intValue narrows silently: a long constant 5_000_000_000L comes back as 705032704.
        final Object constValue =
                JavaPsiFacade.getInstance(anno.getProject()).getConstantEvaluationHelper()
                        .computeConstantExpression(attrValue);
        return constValue instanceof Number ? ((Number) constValue).intValue() : null;
    }

    public static Long getDeclaredLongAttributeValue(PsiModifierListOwner modifierList,
                                                     AnnotationDescriptor descriptor,
                                                     String attributeName) {
        // Returns null when the descriptor's annotation is absent, and otherwise delegates to the
        // per-annotation long reader above.
        PsiAnnotation annotation = findJpbAnnotation(modifierList, descriptor);
        return annotation == null ? null : getDeclaredLongAttributeValue(annotation, attributeName);
    }

    public static Integer getDeclaredIntAttributeValue(PsiModifierListOwner modifierList,
                                                       AnnotationDescriptor descriptor,
                                                       String attributeName) {
        PsiAnnotation annotation = findJpbAnnotation(modifierList, descriptor);
        return annotation == null ? null : getDeclaredIntAttributeValue(annotation, attributeName);
    }

    /**
     * Returns the first annotation found by simple name. Annotations from different packages
     * with the same simple name are not told apart.
     */
    public static @Nullable PsiAnnotation findAnnotationBySimpleName(@Nullable PsiModifierListOwner listOwner,
                                                                      @NotNull String simpleName) {
        // A null owner gives null instead of throwing, which lets callers pass possibly-missing
        // elements.
        if (listOwner == null) {
            return null;
        }

        for (PsiAnnotation psiAnnotation : listOwner.getAnnotations()) {
            String qualifiedName = psiAnnotation.getQualifiedName();
            // Annotations with blank qualified names are skipped. Matching uses only the part
            // after the last dot, so "a.b.Entity" matches "Entity".
            if (!StringUtils.isBlank(qualifiedName) && simpleName.equals(ClassUtil.extractClassName(qualifiedName))) {
                return psiAnnotation;
            }
        }

        return null;
    }

    public static String extractStringFromAnnotationAttrValue(PsiAnnotationMemberValue attrValue) {
        // A plain literal returns its value's string form, and a literal whose value is null
        // yields "".
        if (attrValue instanceof PsiLiteralExpression) {
            Object value = ((PsiLiteralExpression) attrValue).getValue();
            return value == null ? "" : value.toString();
        }

        // For other values, such as {"a", "b"}, only direct literal children are kept and joined
        // with newlines, giving "a\nb". Reference and constant children are dropped.
        return StreamEx.of(attrValue.getChildren())
                .select(PsiLiteralExpression.class)
                .map(PsiLiteralValue::getValue)
                .joining("\n");
    }

    /**
     * Accepts either a single nested annotation or an array of them. A null annotationFqn accepts
     * every nested annotation. Non-annotation elements are skipped, and source order is kept.
     */
    public static Collection<PsiAnnotation> getArrayValueAnnotations(@NotNull PsiAnnotation annotation,
                                                                     @NotNull String attrName,
                                                                     @Nullable String annotationFqn) {
        List<PsiAnnotation> result = new ArrayList<>();
        PsiAnnotationMemberValue attributeValue = annotation.findAttributeValue(attrName);
        if (attributeValue instanceof PsiAnnotation &&
                (annotationFqn == null || annotationFqn.equals(((PsiAnnotation) attributeValue).getQualifiedName()))) {
            result.add((PsiAnnotation) attributeValue);
        } else if (attributeValue instanceof PsiArrayInitializerMemberValue) {
            for (PsiAnnotationMemberValue initializer : ((PsiArrayInitializerMemberValue) attributeValue).getInitializers()) {
                if (initializer instanceof PsiAnnotation &&
                        (annotationFqn == null || annotationFqn.equals(((PsiAnnotation) initializer).getQualifiedName()))) {
                    result.add((PsiAnnotation) initializer);
                }
            }
        }
        return result;
    }

    public static Collection<PsiAnnotation> getArrayValueAnnotations(@NotNull PsiAnnotation annotation,
                                                                     @NotNull String attrName) {
        return getArrayValueAnnotations(annotation, attrName, null);
    }

    /**
     * Names are tried in order, and the first non-blank name that is declared decides the result.
     * With ("enabled", "value") and `enabled = true`, the result is TRUE. If that first declared
     * value is not a Boolean constant, the result is null and the later names are not tried.
     */
    public static @Nullable Boolean getDeclaredBooleanAttributeValue(PsiAnnotation annotation, String... attrNames) {
        for (String attrName : attrNames) {
            if (StringUtils.isNotBlank(attrName)) {
                PsiAnnotationMemberValue attrValue = annotation.findDeclaredAttributeValue(attrName);
                if (attrValue != null) {
                    final Object constValue =
                            JavaPsiFacade.getInstance(annotation.getProject()).getConstantEvaluationHelper()
                                    .computeConstantExpression(attrValue);
                    return constValue instanceof Boolean ? ((Boolean) constValue) : null;
                }
            }
        }
        return null;
    }

    @Nullable
    public static String getDeclaredEnumStringValue(PsiModifierListOwner listOwner, String annotationName, String attributeName) {
        PsiAnnotation inheritanceAnn = AnnotationUtil.findAnnotation(listOwner, annotationName);
        return inheritanceAnn == null ? null : getDeclaredEnumStringValue(inheritanceAnn, attributeName);
    }

    @Nullable
    public static String getDeclaredEnumStringValue(PsiModifierListOwner listOwner,
                                                    AnnotationDescriptor annotationDescriptor,
                                                    String attributeName) {
        Project project = listOwner.getProject();
        Module module = ModuleUtil.findModuleForPsiElement(listOwner);
        // Resolves the descriptor, then reads only the declared value, so defaults from the
        // annotation type are ignored.
        return getDeclaredEnumStringValue(listOwner, annotationDescriptor.getFqn(project, module), attributeName);
    }

    @Nullable
    public static String getDeclaredEnumStringValue(PsiAnnotation annotation, String attrName) {
        PsiAnnotationMemberValue attributeValue = annotation.findDeclaredAttributeValue(attrName);
        return getEnumStringValue(attributeValue);
    }

    @Nullable
    public static String getEnumStringValue(PsiModifierListOwner listOwner,
                                            AnnotationDescriptor annotationDescriptor,
                                            String attributeName) {
        Project project = listOwner.getProject();
        Module module = ModuleUtil.findModuleForPsiElement(listOwner);
        // Unlike getDeclaredEnumStringValue, this path reads through findAttributeValue, so the
        // annotation type's default counts.
        return getEnumStringValue(listOwner, annotationDescriptor.getFqn(project, module), attributeName);
    }

    @Nullable
    public static String getEnumStringValue(PsiModifierListOwner listOwner, String annotationName, String attributeName) {
        PsiAnnotation inheritanceAnn = AnnotationUtil.findAnnotation(listOwner, annotationName);
        return inheritanceAnn == null ? null : getEnumStringValue(inheritanceAnn, attributeName);
    }

    @Nullable
    public static String getEnumStringValue(PsiAnnotation annotation, String attrName) {
        PsiAnnotationMemberValue attributeValue = annotation.findAttributeValue(attrName);
        return getEnumStringValue(attributeValue);
    }

    @Nullable
    private static String getEnumStringValue(@Nullable PsiAnnotationMemberValue attributeValue) {
        // A reference is resolved, and only an enum constant gives a result: its simple name. A
        // reference to any other field gives null.
        if (attributeValue instanceof PsiReferenceExpression) {
            PsiElement resolvedElem = ((PsiReferenceExpression) attributeValue).resolve();
            return resolvedElem instanceof PsiEnumConstant ? ((PsiEnumConstant) resolvedElem).getName() : null;
        } else if (attributeValue instanceof PsiLiteral) {
            // A literal is handled as raw source text, quotes included: the text after the last
            // dot is used, or the whole text when there is no dot or the dot is the last
            // character.
            String enumName = StringUtils.substringAfterLast(attributeValue.getText(), ".");
            if (enumName == null || enumName.isEmpty()) {
                enumName = attributeValue.getText();
            }
            return enumName;
        }

        return null;
    }

    /**
     * Reads through findAttributeValue, so defaults count here too. A constant A of enum p.Kind
     * gives "p.Kind.A".
     */
    @Nullable
    public static String getDeclaredEnumFqnValue(PsiAnnotation annotation, String attrName) {
        PsiAnnotationMemberValue attributeValue = annotation.findAttributeValue(attrName);
        if (attributeValue instanceof PsiReferenceExpression) {
            PsiElement resolvedElem = ((PsiReferenceExpression) attributeValue).resolve();
            if (resolvedElem instanceof PsiEnumConstant) {
                PsiEnumConstant enumConstant = (PsiEnumConstant) resolvedElem;
                PsiClass containingClass = enumConstant.getContainingClass();
                if (containingClass != null) {
                    return containingClass.getQualifiedName() + "." + enumConstant.getName();
                }
            }
            // A reference that does not resolve to an enum constant with a containing class yields
            // null. The literal branch below falls through to the same handling as the simple-name
            // reader.
            return null;
        } else if (attributeValue instanceof PsiLiteral) {
            String enumName = StringUtils.substringAfterLast(attributeValue.getText(), ".");
            if (enumName == null || enumName.isEmpty()) {
                enumName = attributeValue.getText();
            }
            return enumName;
        }

        return null;
    }

    @Nullable
    public static PsiType getDeclaredReferenceTypeValue(PsiAnnotation annotation, String attrName) {
        PsiAnnotationMemberValue attributeValue = annotation.findAttributeValue(attrName);
        // Only the `Foo.class` form is recognised, and the operand's type is returned. Any other
        // expression gives null.
        if (attributeValue instanceof PsiClassObjectAccessExpression) {
            return ((PsiClassObjectAccessExpression) attributeValue).getOperand().getType();
        }

        return null;
    }

    @Nullable
    public static String getDeclaredReferenceFqnStringValue(PsiAnnotation annotation, String attrName) {
        PsiType psiType = getDeclaredReferenceTypeValue(annotation, attrName);
        String fqn = psiType == null ? null : psiType.getCanonicalText();
        // void.class is reported as null, the same as a missing or non-class value.
        return "void".equals(fqn) ? null : fqn;
    }

    @Nullable
    public static PsiAnnotation findAnnotation(PsiModifierListOwner listOwner, String... fqns) {
        // The first name present on the owner wins, so the order of the arguments sets priority.
        for (String fqn : fqns) {
            PsiAnnotation result = AnnotationUtil.findAnnotation(listOwner, fqn);
            if (result != null) {
                return result;
            }
        }
        return null;
    }
}
