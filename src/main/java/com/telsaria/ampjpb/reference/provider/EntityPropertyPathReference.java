/*
 * Splits a dotted property path in an XML attribute value into one reference per segment, each
 * resolving by walking property types from the root entity class up to its own segment.
 * createArray builds the segment references, with ranges offset past the opening quote. resolve
 * follows the chain through SearchHelper and EntityUtil and stops at the segment's index.
 * Completion variants come from the type of the path before the current segment, filtered by the
 * collection strategy. A path starting with "+" makes every segment soft.
 */
package com.telsaria.ampjpb.reference.provider;

import com.telsaria.ampjpb.complition.ClassPropertyCompletionHelper;
import com.telsaria.ampjpb.complition.JpbLookupElements;
import com.telsaria.ampjpb.util.EntityUtil;
import com.telsaria.ampjpb.util.NamingUtil;
import com.telsaria.ampjpb.util.SearchHelper;
import com.intellij.codeInsight.daemon.EmptyResolveMessageProvider;
import com.intellij.codeInsight.lookup.LookupElement;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.util.TextRange;
import com.intellij.psi.PsiClass;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiField;
import com.intellij.psi.PsiMember;
import com.intellij.psi.PsiReference;
import com.intellij.psi.PsiReferenceBase;
import com.intellij.psi.xml.XmlAttributeValue;

import java.util.ArrayList;
import java.util.List;

import org.apache.commons.lang3.StringUtils;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class EntityPropertyPathReference extends PsiReferenceBase<XmlAttributeValue> implements EmptyResolveMessageProvider {

    public static final EntityPropertyPathReference[] EMPTY_ARRAY = new EntityPropertyPathReference[0];

    /**
     * Filters completion only: NO offers single-valued annotated fields, ONLY offers multi-valued
     * and reference fields, and ALL offers both; resolution ignores it.
     */
    public enum CollectionStrategy {
        NO, ONLY, ALL
    }

    private String entityClassName;

    /**
     * The full path, shared by all segment references of one attribute; propertyIndex selects
     * which segment this reference stands for.
     */
    private String propertyPath;

    /**
     * Zero-based segment index, counted over empty segments too, so it matches the index in the
     * split path.
     */
    private int propertyIndex;

    private CollectionStrategy collectionProperty;

    public EntityPropertyPathReference(String entityClassName, @Nullable String propertyPath, int index, TextRange textRange,
                                       XmlAttributeValue element, boolean soft, CollectionStrategy collectionStrategy) {
        super(element, textRange, soft);
        this.entityClassName = entityClassName;
        this.propertyPath = propertyPath;
        this.propertyIndex = index;
        this.collectionProperty = collectionStrategy;
    }

    public static EntityPropertyPathReference[] createArray(PsiClass entityClass, String propertyPath, XmlAttributeValue element,
                                                            boolean soft, CollectionStrategy collectionStrategy) {
        return createArray(entityClass.getQualifiedName(), propertyPath, element, soft, collectionStrategy);
    }

    public static EntityPropertyPathReference[] createArray(String entityQname, String propertyPath, XmlAttributeValue element,
                                                            boolean soft, CollectionStrategy collectionStrategy) {

        List<EntityPropertyPathReference> references = new ArrayList<>();
        // A null or empty path yields a single reference with an empty range at offset 0, which
        // resolve turns into null.
        if (StringUtils.isEmpty(propertyPath)) {
            references.add(new EntityPropertyPathReference(entityQname, propertyPath, 0, new TextRange(0, 0),
                    element, soft, collectionStrategy));
            return references.toArray(EMPTY_ARRAY);
        }
        // pos holds the index of the previous dot (-1 before the first), and level counts segments
        // including empty ones.
        int pos = -1;
        int level = 0;
        do {
            int newPos = propertyPath.indexOf('.', pos + 1);

            // ranges are shifted by one to skip the opening quote of the attribute value
            TextRange textRange = null;
            // For "a.b", the first pass gets range 1..2 for "a" at level 0 and the second gets
            // 3..4 for "b" at level 1. In "a..b" the empty middle segment makes no reference but
            // still advances level, so "b" gets level 2. A trailing dot, as in "a.", gives an
            // empty range 3..3 at level 1.
            if (newPos - 1 >= pos + 1) {
                textRange = new TextRange(pos + 2, newPos + 1);
            } else if (newPos == -1) {
                textRange = new TextRange(pos + 2, propertyPath.length() + 1);
            }

            if (textRange != null) {
                EntityPropertyPathReference ref = new EntityPropertyPathReference(entityQname, propertyPath, level, textRange,
                        element, soft, collectionStrategy);
                references.add(ref);
            }

            level++;
            pos = newPos;
        } while (pos >= 0);

        return references.toArray(EMPTY_ARRAY);
    }

    @Override
    public @Nullable PsiElement resolve() {
        if (StringUtils.isEmpty(propertyPath)) {
            return null;
        }
        return resolveMember(propertyPath, entityClassName, propertyIndex);
    }

    /**
     * With indexToStop set, returns the member at that segment even if it is null; with null,
     * returns the member of the last segment. Returns null when a class or an intermediate type
     * name cannot be found.
     */
    private PsiMember resolveMember(String path, String entity, @Nullable Integer indexToStop) {
        Project project = myElement.getProject();
        SearchHelper searchHelper = SearchHelper.getInstance(project);

        // split drops trailing empty strings, so "a." gives one element and a path of only dots
        // gives none.
        String[] properties = path.split("\\.");
        if (properties.length == 0) {
            return null;
        }
        String className = entity;
        PsiClass currentClass = searchHelper.findClass(className);
        PsiMember member = null;
        for (int i = 0; i < properties.length; i++) {
            String property = properties[i];
            if (currentClass == null) {
                return null;
            }
            member = EntityUtil.getProperty(currentClass, property);
            // Returns before the type lookup, so a segment's own type need not be resolvable for
            // that segment to resolve.
            if (indexToStop != null && i == indexToStop) {
                return member;
            }

            className = EntityUtil.getPropertyTypeName(currentClass, property);
            if (className == null) {
                return null;
            }

            // Only intermediate segments need their type class found; the last segment only needs
            // a type name.
            if (i < properties.length - 1) {
                PsiClass typeClass = searchHelper.findClass(className);
                if (typeClass == null) {
                    return null;
                }
                currentClass = typeClass;
            }
        }
        // Reached with indexToStop set only when the index lies past the split segments, as with
        // the trailing-dot segment of "a.", so that segment resolves to null.
        return indexToStop == null ? member : null;
    }


    @Override
    public @NotNull Object[] getVariants() {
        // The text before the dot preceding this segment is resolved as a full path, and its property type supplies
        // the variants. For example "a.b.c" offers fields of b's type. If this fails, the root
        // entity's fields are offered.
        String value = myElement.getValue();
        // startOffset - 1 undoes the quote shift. For "a.b.c", segment "c" starts at 5, so the
        // prefix is "a.b." and the path start is "a.b", whose property type supplies the variants.
        // For the first segment the prefix is empty and the root entity is used.
        String prefix = value != null
                ? value.substring(0, Math.max(0, Math.min(value.length(), getRangeInElement().getStartOffset() - 1)))
                : null;
        String pathStart = prefix != null ? extractPathStart(prefix) : null;

        String entityForVariants = entityClassName;
        if (pathStart != null) {
            PsiMember member = resolveMember(pathStart, entityClassName, null);
            if (member != null) {
                String resolvedClassName = EntityUtil.getPropertyTypeName(member);
                if (resolvedClassName != null) {
                    entityForVariants = resolvedClassName;
                }
            }
        }

        SearchHelper searchHelper = SearchHelper.getInstance(myElement.getProject());

        PsiClass psiClass = searchHelper.findClass(entityForVariants);
        if (psiClass != null) {
            List<Object> variants = collectVariants(psiClass);
            return variants.toArray(new Object[0]);
        } else {
            // An empty reference array doubles as an empty variant list when the class is not
            // found.
            return PsiReference.EMPTY_ARRAY;
        }
    }

    @Override
    public @NotNull String getUnresolvedMessagePattern() {
        String shortClassName = NamingUtil.getShortClassName(entityClassName);
        // The message names the whole path rather than the segment, so every segment of a broken
        // path reports the same text.
        return String.format("Property path \"%s\" is invalid for entity class \"%s\"",
                propertyPath, shortClassName);
    }

    private List<Object> collectVariants(PsiClass resolvedClass) {
        List<Object> variants = new ArrayList<>();
        List<PsiField> fields = collectFields(resolvedClass);
        for (PsiField field : fields) {
            // Each field becomes a lookup element made from its name and its type text.
            String typeText = ClassPropertyCompletionHelper.getFieldType(field);
            LookupElement element = JpbLookupElements.element(field.getName(), typeText);
            variants.add(element);
        }

        return variants;
    }

    @Nullable
    private String extractPathStart(String prefix) {
        int pos = prefix.lastIndexOf('.');
        return pos < 0 ? null : prefix.substring(0, pos);
    }

    private List<PsiField> collectFields(PsiClass psiClass) {
        List<PsiField> result = new ArrayList<>();
        // Superclass fields are collected first by recursion, so inherited fields come before the
        // ones declared here; the recursion ends when getSuperClass returns null.
        PsiClass parentClass = psiClass.getSuperClass();
        if (parentClass != null) {
            result.addAll(collectFields(parentClass));
        }
        if (collectionProperty == CollectionStrategy.NO || collectionProperty == CollectionStrategy.ALL) {
            result.addAll(EntityUtil.getAnnotatedSingleFields(psiClass));
        }
        if ((collectionProperty == CollectionStrategy.ONLY || collectionProperty == CollectionStrategy.ALL)) {
            result.addAll(EntityUtil.getAnnotatedMultiFields(psiClass));
            result.addAll(EntityUtil.collectAllReferenceFields(psiClass));
        }

        return result;
    }

    @Override
    public boolean isSoft() {
        // Under the PsiReference contract, a soft reference that fails to resolve is not an error,
        // so paths starting with "+" are not flagged even when unresolved.
        return super.isSoft() || (propertyPath != null && propertyPath.startsWith("+"));
    }
}
