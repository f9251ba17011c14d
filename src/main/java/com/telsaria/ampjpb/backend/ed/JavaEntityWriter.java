/*
 * Writes an entity model back into its Java class by editing the class's PSI tree. The public
 * commit methods each run in one write command action on the class's file. The full commit runs
 * these steps in order: class-level annotations, removal of fields that have no attribute,
 * getter-only attributes, field creation and modification with accessors, equals/hashCode, the
 * extends clause and the class doc comment. Annotation text comes from the registry returned by
 * getAttrAnnotations and is rendered by annotationRenderer, then parsed with the element factory
 * and shortened into imports. A modifiedConstants list is passed through one pass so that each
 * constant field an annotation refers to is rewritten only once.
 */
package com.telsaria.ampjpb.backend.ed;

import com.google.common.base.Joiner;
import com.google.common.base.Strings;
import com.telsaria.ampintellij.backend.PsiClassModificationHelper;
import com.telsaria.ampintellij.backend.ed.annotation.AnnotationModel;
import com.telsaria.ampintellij.backend.ed.annotation.AnnotationParameter;
import com.telsaria.ampintellij.backend.ed.annotation.AnnotationRenderer;
import com.telsaria.ampintellij.backend.ed.annotation.ArrayParameter;
import com.telsaria.ampintellij.backend.ed.annotation.JavaAnnotationRenderer;
import com.telsaria.ampintellij.backend.ed.annotation.RenderOptions;
import com.telsaria.ampintellij.backend.ed.annotation.StringParameter;
import com.telsaria.ampjpb.backend.ed.annotation.Annotation;
import com.telsaria.ampjpb.backend.ed.annotation.AnnotationAppender;
import com.telsaria.ampjpb.backend.ed.annotation.AnnotationHelper;
import com.telsaria.ampjpb.backend.ed.annotation.AnnotationWithConstants;
import com.telsaria.ampjpb.backend.ed.annotation.FqnResolverManagerKt;
import com.telsaria.ampjpb.backend.ed.annotation.attr.AbstractConstraintAnnotation;
import com.telsaria.ampjpb.backend.ed.annotation.attr.AssociationOverridesAnnotation;
import com.telsaria.ampjpb.backend.ed.annotation.attr.AttributeOverridesAnnotation;
import com.telsaria.ampjpb.backend.ed.annotation.attr.JoinColumnsAnnotation;
import com.telsaria.ampjpb.backend.ed.annotation.attr.JpaAttributeAnnotation;
import com.telsaria.ampjpb.backend.ed.annotation.attr.JpaEntityAnnotation;
import com.telsaria.ampjpb.backend.ed.annotation.attr.JpaEnum;
import com.telsaria.ampjpb.backend.ed.indexing.EntitySearch;
import com.telsaria.ampjpb.backend.ed.indexing.HibernateCustomTypeModel;
import com.telsaria.ampjpb.backend.ed.indexing.LombokService;
import com.telsaria.ampjpb.config.FieldAccessModifier;
import com.telsaria.ampjpb.config.JpaPluginProjectConfig;
import com.telsaria.ampjpb.config.ProjectState;
import com.telsaria.ampjpb.liquibase.IntellijDatabaseManager;
import com.telsaria.ampjpb.liquibase.ns.ImplicitNamingStrategy;
import com.telsaria.ampjpb.model.AttributeOverride;
import com.telsaria.ampjpb.model.Datatype;
import com.telsaria.ampjpb.model.Datatypes;
import com.telsaria.ampjpb.model.Entity;
import com.telsaria.ampjpb.model.EntityAttribute;
import com.telsaria.ampjpb.model.EntityAttributeModel;
import com.telsaria.ampjpb.model.EntityModel;
import com.telsaria.ampjpb.model.EntityPsi;
import com.telsaria.ampjpb.model.EnumType;
import com.telsaria.ampjpb.model.Method;
import com.telsaria.ampjpb.model.NamedQuery;
import com.telsaria.ampjpb.model.SequenceGenerator;
import com.telsaria.ampjpb.reference.TemplateHelper;
import com.telsaria.ampjpb.util.AttributeUtil;
import com.telsaria.ampjpb.util.EntityUtil;
import com.telsaria.ampjpb.util.HProjectUtils;
import com.telsaria.ampjpb.util.StudioAnnotationUtil;
import com.telsaria.ampjpb.util.StudioPropertyUtil;
import com.telsaria.ampjpb.util.annotation.JoinColumn;
import com.telsaria.ampjpb.util.annotation.JoinTable;
import com.intellij.codeInsight.AnnotationUtil;
import com.intellij.codeInsight.actions.OptimizeImportsProcessor;
import com.intellij.codeInsight.generation.GenerateMembersUtil;
import com.intellij.codeInsight.generation.PsiGenerationInfo;
import com.intellij.diff.comparison.ComparisonPolicy;
import com.intellij.diff.comparison.ComparisonUtil;
import com.intellij.lang.java.beans.PropertyKind;
import com.intellij.openapi.command.WriteCommandAction;
import com.intellij.openapi.diagnostic.Logger;
import com.intellij.openapi.module.Module;
import com.intellij.openapi.module.ModuleUtil;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.util.text.StringUtil;
import com.intellij.psi.PsiAnnotation;
import com.intellij.psi.PsiAnnotationMemberValue;
import com.intellij.psi.PsiArrayInitializerMemberValue;
import com.intellij.psi.PsiClass;
import com.intellij.psi.PsiClassType;
import com.intellij.psi.PsiComment;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiElementFactory;
import com.intellij.psi.PsiExpression;
import com.intellij.psi.PsiField;
import com.intellij.psi.PsiJavaCodeReferenceElement;
import com.intellij.psi.PsiManager;
import com.intellij.psi.PsiMember;
import com.intellij.psi.PsiMethod;
import com.intellij.psi.PsiModifierList;
import com.intellij.psi.PsiModifierListOwner;
import com.intellij.psi.PsiNameValuePair;
import com.intellij.psi.PsiParserFacade;
import com.intellij.psi.PsiReferenceExpression;
import com.intellij.psi.PsiReferenceList;
import com.intellij.psi.PsiType;
import com.intellij.psi.PsiTypeElement;
import com.intellij.psi.PsiWhiteSpace;
import com.intellij.psi.SmartPointerManager;
import com.intellij.psi.SmartPsiElementPointer;
import com.intellij.psi.codeStyle.CodeStyleManager;
import com.intellij.psi.codeStyle.JavaCodeStyleManager;
import com.intellij.psi.impl.light.LightClassReference;
import com.intellij.psi.impl.light.LightElement;
import com.intellij.psi.impl.source.PsiMethodImpl;
import com.intellij.psi.impl.source.tree.java.PsiLiteralExpressionImpl;
import com.intellij.psi.util.ClassUtil;
import com.intellij.psi.util.PropertyUtil;
import com.intellij.psi.util.PropertyUtilBase;
import com.intellij.psi.util.PsiTreeUtil;
import com.siyeh.ig.fixes.SerialVersionUIDBuilder;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.stream.Collectors;

import one.util.streamex.StreamEx;

import org.apache.commons.lang3.StringUtils;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Writes an entity model back into its Java source as PSI edits: class-level annotations, fields,
 * accessors, equals/hashCode and the extends clause. Subclasses supply the field access modifier
 * and can switch getter/setter generation and JPA-on-getter placement.
 */
public abstract class JavaEntityWriter implements EntityWriter {

    /**
     * Produces the annotation text that is parsed and inserted into the class. It renders fully
     * qualified names, and the inserted elements are usually passed through shortenClassReferences
     * afterwards, which turns them into imports.
     */
    protected final AnnotationRenderer annotationRenderer = new JavaAnnotationRenderer();
    /**
     * Renders annotations with short names; used only to build parameter text for comparison
     * against the existing source, never for inserted code.
     */
    protected final AnnotationRenderer shortNamesAnnotationRenderer = new JavaAnnotationRenderer(new RenderOptions(true));

    /**
     * Format args: 1 = capitalized property name, 2 = field name (or null for a transient getter
     * body), 3 = return type. Example: ("Name", "name", "String") gives "public String getName() {
     * return name; }".
     */
    public static final String GETTER_TEMPLATE = "public %3$s get%1$s() { return %2$s; }";

    /**
     * The arguments are the same as for GETTER_TEMPLATE. For example, ("Name", "name", "String")
     * gives "public void setName(String name) { this.name = name; }".
     */
    public static final String SETTER_TEMPLATE = "public void set%1$s(%3$s %2$s) { this.%2$s = %2$s; }";

    /**
     * Arg 4 is the declaring class name, so the setter returns this for chaining.
     */
    public static final String FLUENT_SETTER_TEMPLATE = "public %4$s set%1$s(%3$s %2$s) { this.%2$s = %2$s; return this; }";

    /**
     * Args: 1 = class name, 2 = cast variable name, 3 = the joined comparison expression including
     * its trailing semicolon, 4 = the class-mismatch test from completeEqualsCheckParameterExpr.
     */
    protected static final String EQUALS_TEMPLATE = "@Override\n" +
            "    public boolean equals(Object o) {\n" +
            "        if (this == o) return true;\n" +
            "        if (o == null || %4$s) return false;\n" +
            "        %1$s %2$s = (%1$s) o;\n" +
            "        return %3$s\n" +
            "    }";

    /**
     * Argument 1 is the comma-joined list of attribute names. For the set {id, name} the body is
     * "return java.util.Objects.hash(id, name);", with the names in the set's iteration order.
     */
    public static final String HASH_CODE_TEMPLATE = "@Override\n" +
            "    public int hashCode() {\n" +
            "        return java.util.Objects.hash(%1$s);\n" +
            "    }";

    /**
     * Picks the fluent or void setter form from the project setting useBuilderSetters; the class
     * name is used only by the fluent form.
     */
    public static String getSetterImpl(Project project, String propertyName, String propertyType, String currentClassName) {
        // The state is read on every call, so a change to the builder-setter setting applies to
        // the next setter that is generated.
        ProjectState state = JpaPluginProjectConfig.getInstance(project).getState();
        // capitalize only upper-cases the first character, so "name" becomes "Name" and "url"
        // becomes "Url".
        String upped = StringUtil.capitalize(propertyName);
        if (state.useBuilderSetters) {
            // For example, ("name", "String", "Person") with builder setters turned on gives
            // "public Person setName(String name) { this.name = name; return this; }".
            return String.format(FLUENT_SETTER_TEMPLATE, upped, propertyName, propertyType, currentClassName);
        } else {
            // The class name is not passed here, because SETTER_TEMPLATE uses only arguments 1 to
            // 3.
            return String.format(SETTER_TEMPLATE, upped, propertyName, propertyType);
        }
    }

    /**
     * This shared logger is also used through log.assertTrue as a checked condition before type
     * elements are replaced.
     */
    public static final Logger log = Logger.getInstance(JavaEntityWriter.class);

    /**
     * This is the project that every service below was obtained for. It is also passed to
     * annotation model generation and to project configuration lookups.
     */
    protected final Project project;
    /**
     * Parses generated source text into fields, methods, annotations, expressions and temporary
     * classes before they are added to the entity class.
     */
    protected final PsiElementFactory elementFactory;
    /**
     * Shortens fully qualified references into imports after generated elements have been placed
     * in the class.
     */
    protected final JavaCodeStyleManager javaCodeStyleManager;

    /**
     * Resolves a parent entity model to its class when the extends clause is synced.
     */
    protected final EntitySearch entitySearch;
    /**
     * Adds the Serializable interface to the implements list.
     */
    protected final PsiClassModificationHelper psiClassModificationHelper;

    /**
     * All services are resolved once for the given project, so an instance edits only files of
     * that project.
     */
    public JavaEntityWriter(Project project) {
        this.project = project;
        this.elementFactory = PsiElementFactory.getInstance(project);
        this.javaCodeStyleManager = JavaCodeStyleManager.getInstance(project);
        this.entitySearch = EntitySearch.getInstance(project);
        this.psiClassModificationHelper = PsiClassModificationHelper.getInstance(project);
    }

    /**
     * Recollected on every call, so each loop over attribute annotations sees the current
     * project's annotation set.
     */
    protected Map<String, Annotation> getAttrAnnotations() {
        // The registry maps an annotation's simple name to its handler. Both
        // processingModifyExistingAnnotations and the loops that generate annotations read it from
        // here.
        return AnnotationHelper.collectAnnotations(project);
    }

    @Override
    public void commitEntityToPsi(Entity entity, PsiClass entityClass) {
        // Delegates with import optimization turned on.
        commitEntityToPsi(entity, entityClass, true);
    }

    @Override
    public void commitEntityToPsiWithoutAttribute(@NotNull Entity entity, @NotNull PsiClass entityClass) {

        // The command covers the entity's file so the whole edit undoes as one step; a class
        // without a modifier list is left unchanged.
        WriteCommandAction.writeCommandAction(project, EntityUtil.ra(entityClass::getContainingFile))
                .withGroupId("Studio entity properties editor's write action")
                .run(() -> {
                    PsiModifierList modifierList = entityClass.getModifierList();
                    if (modifierList == null) return;
                    // Unlike the full commit, this path leaves fields, accessors, equals/hashCode
                    // and the doc comment untouched. Only class annotations, the extends clause
                    // and the subclass hook run.
                    entityAnnotationsToPsi(entity, entityClass, modifierList);
                    parentToSource(entity, entityClass);
                    afterCommitEntityToPsi(entity, entityClass);
                });
    }

    /**
     * Runs the full sync as one undoable command. Unused fields are deleted before any field work,
     * so getExistingFields in fieldsToPsi sees only fields that are kept. Getter-only attributes
     * are handled before fields, and equals/hashCode is generated after the fields so that it
     * reads the final attribute list.
     */
    @Override
    public void commitEntityToPsi(Entity entity, PsiClass entityClass, boolean toOptimizeImports) {
        WriteCommandAction.writeCommandAction(project, EntityUtil.ra(entityClass::getContainingFile))
                .withGroupId("Studio entity properties editor's write action")
                .run(() -> {
                    PsiModifierList modifierList = entityClass.getModifierList();
                    if (modifierList == null) return;

                    entityAnnotationsToPsi(entity, entityClass, modifierList);
                    // Drops each non-protected field whose name has no attribute, along with its
                    // accessors. It runs before fieldsToPsi, so a renamed attribute's old field is
                    // gone before new fields are generated.
                    deleteUnusedFields(entity, entityClass);
                    methodBasedAttributesToSource(entity, entityClass);
                    fieldsToPsi(entity, entityClass);
                    // This runs after fieldsToPsi has inserted the accessors, so the AFTER_METHODS
                    // position puts equals and hashCode below them.
                    methodsToSource(entity, entityClass);
                    parentToSource(entity, entityClass);
                    // The entity comment becomes the class's doc comment through the same helper
                    // that fieldsToPsi uses for generated fields.
                    addCommentJavaDoc(entityClass, entity.getComment());
                    afterCommitEntityToPsi(entity, entityClass);

                    // Imports are optimized last so references shortened during the earlier steps
                    // are already in place.
                    if (toOptimizeImports) {
                        new OptimizeImportsProcessor(project, entityClass.getContainingFile())
                                .run();
                    }
                });
    }

    /**
     * Hook for subclasses, run inside the same write command after all other steps.
     */
    protected void afterCommitEntityToPsi(Entity entity, PsiClass entityClass) { }

    /**
     * Adds a serialVersionUID field computed from the class's current members.
     */
    @Override
    public void addSerialVersionUID(PsiClass entityClass) {
        // Computed from the class as it stands now, so calling this after further edits yields a
        // different value; it adds a new field even if one already exists.
        long  serialVersionUID = SerialVersionUIDBuilder.computeDefaultSUID(entityClass);
        // The L suffix keeps the computed value a long literal. The field is parsed with the class
        // as its context.
        PsiField field = elementFactory.createFieldFromText("private static final long serialVersionUID = " + serialVersionUID + "L;", entityClass);
        entityClass.add(field);
    }

    @Override
    public void addSerializableParentIfNeeded(@NotNull PsiClass entityClass) {
        // A null result means nothing was added (for example the interface is already present), so
        // there is nothing to shorten.
        PsiElement psiElement = psiClassModificationHelper.addInterface(entityClass, Serializable.class.getName());
        if (psiElement == null) {
            return;
        }
        // When no template helper is available for the added element, the fully qualified
        // interface name stays as written.
        TemplateHelper templateHelper = TemplateHelper.Companion.getInstance(psiElement);
        if (templateHelper == null) {
            return;
        }
        templateHelper.shortenReferences(psiElement);
    }

    /**
     * Adds only fields whose names are not already declared, including inherited ones
     * (findFieldByName with checkBases = true), and registers the matching attribute on the entity
     * so the later sort sees it.
     */
    public void insertFields(Entity entity, PsiClass entityClass,
                              Map<String, String> fieldsImpl, Map<String, EntityAttribute> fields) {
        // Collected first and inserted afterwards so the lookups above run against the unmodified
        // class.
        List<String> toInsert = new LinkedList<>();
        // fieldsImpl maps each field name to its source text, and fields maps the same names to
        // attributes. Iteration follows fieldsImpl's own map order.
        for (Map.Entry<String, String> entry : fieldsImpl.entrySet()) {
            if (entityClass.findFieldByName(entry.getKey(), true) == null) {
                toInsert.add(entry.getValue());

                // A field with no matching attribute is still inserted, but the model gains no
                // attribute for it.
                EntityAttribute addingAtt = fields.get(entry.getKey());
                if (addingAtt != null) {
                    entity.getAttributes().add(addingAtt);
                }
            }
        }
        for (String fieldSource : toInsert) {
            // The text is trimmed and parsed in the class's context, so that simple type names
            // resolve as they would inside the class.
            PsiField createdField = elementFactory.createFieldFromText(fieldSource.trim(), entityClass.getContext());
            // add returns the element actually placed in the class. Shortening that returned
            // element, not createdField, is what changes the file.
            javaCodeStyleManager.shortenClassReferences(entityClass.add(createdField));
        }

        // Newly added fields are appended at the end, so sorting moves them to their attribute's
        // position in the model.
        sortAttributes(entity, entityClass);
    }

    /**
     * Syncs the extends clause: a null parent removes it entirely. With exactly one supertype, it
     * is replaced only when the FQN differs; with none, one is added. More than one reference is
     * left alone.
     */
    protected void parentToSource(Entity entity, PsiClass entityClass) {
        // Read before the branch, because both removing and replacing the parent work on this
        // list.
        PsiReferenceList refList = entityClass.getExtendsList();
        // With no parent in the model, the whole extends list is deleted, which also drops any
        // supertype the source declared.
        if (entity.getParent() == null) {
            if (refList != null) {
                refList.delete();
            }
        } else {
            Entity parent = entity.getParent();
            // Always null here, so the generic-type branch below never runs and a plain class
            // reference is used.
            String genericFqn = null;
            entity.getCompKeyType();
            // This can be null when the parent model has no class in the project. The warning
            // branch below then runs.
            PsiClass newParentClass = entitySearch.findEntityPsiClass(parent);
            if (newParentClass != null && refList != null) {
                PsiJavaCodeReferenceElement[] referenceElements = refList.getReferenceElements();

                if (referenceElements.length == 1) {
                    PsiJavaCodeReferenceElement referenceElement = referenceElements[0];
                    // Comparing qualified names means that a parent written with a short or a
                    // qualified reference is not replaced when the target is the same.
                    if (!Objects.equals(referenceElement.getQualifiedName(), newParentClass.getQualifiedName())) {
                        PsiElement replacement;
                        if (genericFqn != null) {
                            PsiClassType genericType = elementFactory.createTypeByFQClassName(genericFqn);
                            PsiClassType parentType = elementFactory.createType(newParentClass, genericType);
                            replacement = new LightClassReference(PsiManager.getInstance(project), parentType.getPresentableText(), newParentClass);
                        } else {
                            replacement = elementFactory.createClassReferenceElement(newParentClass);
                        }
                        // Only the single reference element is swapped. The surrounding extends
                        // keyword and list stay in place.
                        referenceElement.replace(replacement);
                    }
                } else if (referenceElements.length == 0) {
                    // This branch handles a class whose extends list exists but is empty, as for a
                    // class that extends nothing.
                    refList.add(elementFactory.createClassReferenceElement(newParentClass));
                }
            } else {
                // Also reached when the class has no extends list at all, not only when the parent
                // class is missing.
                log.warn("PsiClass not found for: " + parent.getFqn());
            }
        }
    }

    /**
     * Generates equals/hashCode only when neither method is already declared in this class, so
     * user-written versions are never overwritten. Only persistent, field-backed attributes take
     * part; with none, nothing is generated.
     */
    protected void methodsToSource(Entity entity, PsiClass entityClass) {
        // Runs only when the model asks for equals/hashCode. This does not remove methods that
        // already exist.
        if (!entity.hasEqualsAndHashCode()) {
            return;
        }
        // Only stored, field-backed attributes are used, since transient or getter-only attributes
        // have no field for equals to compare.
        Set<String> attrNames = entity.getAttributes().stream()
                .filter(a -> !a.isTransient() && a.isCreateField())
                .map(EntityAttribute::getName)
                .collect(Collectors.toSet());
        if (attrNames.isEmpty())
            return;
        // false searches only this class, so inherited equals or hashCode methods do not stop
        // generation.
        PsiMethod[] equalsMethods = entityClass.findMethodsByName("equals", false);
        PsiMethod[] hashCodeMethods = entityClass.findMethodsByName("hashCode", false);
        // If either method already exists, neither is generated, which keeps the pair consistent
        // with whatever the user wrote.
        if (equalsMethods.length == 0 && hashCodeMethods.length == 0) {
            // The project's libraries decide which class-mismatch test goes into equals.
            List<String> methodsToInsert = generateEqualsAndHashCodeMethods(ClassEqualsType.getInstance(project), entity.getClassName(), attrNames);
            if (!methodsToInsert.isEmpty()) {
                // AFTER_METHODS places the methods below the last source method, or after the last
                // field when the class has no methods.
                insertMethods(entityClass, methodsToInsert, MethodInsertPosition.AFTER_METHODS);
            }
        }
    }

    /**
     * Builds the equals and hashCode source from the attribute names, keeping their iteration
     * order. For class Person and {id, name}, equals returns "java.util.Objects.equals(this.id,
     * entity.id) &&" followed by a line with "java.util.Objects.equals(this.name, entity.name);",
     * and hashCode returns "java.util.Objects.hash(id, name)". The list always holds equals first,
     * then hashCode.
     */
    @NotNull
    public static List<String> generateEqualsAndHashCodeMethods(ClassEqualsType equalsType, String className, Set<String> attrNames) {
        List<String> methodsToInsert = new LinkedList<>();
        // This is the name of the cast variable in equals. The generated code reads its attributes
        // by field access, which compiles because equals is declared in the same class.
        String varName = "entity";
        StringBuilder returnImpl = new StringBuilder();
        for (Iterator<String> iterator = attrNames.iterator(); iterator.hasNext(); ) {
            // Continuation lines are indented to line up under "return".
            if (returnImpl.length() != 0) {
                returnImpl.append("                ");
            }
            String attrName = iterator.next();
            returnImpl.append("java.util.Objects.equals(")
                    .append("this.")
                    .append(attrName)
                    .append(", ")
                    .append(varName)
                    .append(".")
                    .append(attrName)
                    .append(")");
            // Each comparison except the last ends with "&&" and a newline, and the last one gets
            // the statement's semicolon.
            if (iterator.hasNext()) {
                returnImpl.append(" &&\n");
            } else {
                returnImpl.append(";");
            }
        }
        // An empty set would otherwise leave "return" without an expression.
        if (attrNames.isEmpty()) {
            returnImpl.append("true;");
        }
        // The arguments are placed in EQUALS_TEMPLATE's order: class name, cast variable, the
        // joined comparisons and the class-mismatch test.
        methodsToInsert.add(String.format(EQUALS_TEMPLATE, className, varName, returnImpl, completeEqualsCheckParameterExpr(equalsType)));
        // hashCode uses the same names in the same set order as equals, so the two methods cover
        // the same attributes.
        methodsToInsert.add(String.format(HASH_CODE_TEMPLATE, Joiner.on(", ").join(attrNames)));
        return methodsToInsert;
    }

    /**
     * Compares the real classes behind proxies where the library is on hand, so a proxy and its
     * target count as the same class; the plain form compares getClass() directly.
     */
    public static String completeEqualsCheckParameterExpr(ClassEqualsType equalsType) {
        // HIBERNATE and SPRING_BOOT are chosen by ClassEqualsType.getInstance from the project's
        // libraries.
        if (equalsType == ClassEqualsType.HIBERNATE) {
            return "org.hibernate.Hibernate.getClass(this) != org.hibernate.Hibernate.getClass(o)";
        } else if (equalsType == ClassEqualsType.SPRING_BOOT) {
            return "org.springframework.data.util.ProxyUtils.getUserClass(this) != org.springframework.data.util.ProxyUtils.getUserClass(o)";
        }
        // This is the fallback for SIMPLE and for any value not matched above.
        return "getClass() != o.getClass()";
    }

    /**
     * Syncs transient attributes that are backed by a getter rather than a field. Matching getters
     * are renamed or retyped, and missing ones are generated. Getters whose property has a
     * non-persistent field are ignored.
     */
    protected void methodBasedAttributesToSource(Entity entity, PsiClass entityClass) {
        // Collects getters from the source that may back getter-only attributes.
        List<PsiMethod> getterMethods = new ArrayList<>();
        // getMethods lists the methods declared in this class, so inherited getters are not synced
        // here.
        for (PsiMethod psiMethod : entityClass.getMethods()) {
            if (isEntityAttributeMethod(psiMethod)) {
                String propertyName = PropertyUtilBase.getPropertyNameByGetter(psiMethod);
                // Looks for a non-static field named after the property, for example "name" for
                // getName.
                PsiField propertyField = PropertyUtilBase.findPropertyField(entityClass, propertyName, false);
                if (propertyField == null || AttributeUtil.isPersistent(propertyField)) {
                    getterMethods.add(psiMethod);
                }
            }
        }
        // Getter-only attributes are both transient and without a field. These are the only model
        // attributes this method syncs.
        List<EntityAttribute> methodBasedAttributes = entity.getAttributes().stream()
                .filter(a -> a.isTransient() && !a.isCreateField())
                .collect(Collectors.toList());

        if (getterMethods.isEmpty() && methodBasedAttributes.isEmpty()) {
            return;
        }

        Map<String, PsiMethod> nameToNodeMap = new LinkedHashMap<>();
        // Keyed by property name; if two getters map to the same property, the later one wins.
        getterMethods.forEach(m -> nameToNodeMap.put(PropertyUtil.getPropertyName(m), m));

        // Collectors.toMap throws on duplicate attribute names.
        Map<String, EntityAttribute> nameToAttributeMap = methodBasedAttributes.stream()
                .collect(Collectors.toMap(EntityAttribute::getName, a -> a));

        Map<EntityAttribute, PsiMethod> toModify = new LinkedHashMap<>();
        // Pairs getters with attributes by property name. A getter with no matching attribute is
        // left as it is, and an attribute with no getter is handled by the creation loop below.
        nameToNodeMap.forEach((propertyName, getterMethod) -> {
            if (nameToAttributeMap.containsKey(propertyName)) {
                toModify.put(nameToAttributeMap.get(propertyName), getterMethod);
            }
        });

        // modify method based attributes
        toModify.forEach((modifiedAttribute, modifiedMethod)
                -> modifyMethodBasedAttribute(entity, modifiedAttribute, modifiedMethod));

        // create new method based attributes
        List<String> methodsToInsert = new LinkedList<>();
        // Each getter-only attribute without a matching getter gets a generated one.
        for (String attrName : nameToAttributeMap.keySet()) {
            if (!nameToNodeMap.containsKey(attrName)) {
                EntityAttribute entityAttribute = nameToAttributeMap.get(attrName);
                // The module is passed so that the @Transient annotation uses the persistence API
                // FQN that applies to that module.
                MethodImpl getter = generateGetter(entityAttribute, ModuleUtil.findModuleForPsiElement(entityClass));
                Method method = getter.getMethod();
                // Method equality decides duplicates, so the model does not list the same getter
                // twice.
                if (!entity.getMethods().contains(method)) {
                    entity.getMethods().add(method);
                }
                methodsToInsert.add(getter.getImplementation());
            }
        }

        // insert new methods
        insertMethods(entityClass, methodsToInsert);
    }

    /**
     * Name-based check only: any non-static, non-private method starting with "get", whatever its
     * parameters.
     */
    protected boolean isEntityAttributeMethod(PsiMethod psiMethod) {
        // "getName()", "getName(int)" and a method named just "get" all pass this check.
        return StringUtils.startsWith(psiMethod.getName(), "get")
                && !psiMethod.hasModifierProperty("static")
                && !psiMethod.hasModifierProperty("private");
    }

    /**
     * Treats any zero-parameter, non-static, non-private model method as a candidate; the name is
     * not checked.
     */
    protected boolean isEntityAttributeMethod(Method method) {
        // Model methods with null or empty parameter names pass this check, as long as their
        // modifiers include neither static nor private.
        return (method.getParamNames() == null || method.getParamNames().length == 0)
                && !method.getModifiers().contains("static")
                && !method.getModifiers().contains("private");
    }

    /**
     * Renames the getter to "get" plus the JavaBean-capitalized attribute name and replaces its
     * return type with the generated one. It then syncs annotations on the method; unknown-typed
     * attributes are left alone.
     */
    protected void modifyMethodBasedAttribute(Entity entity, EntityAttribute attribute, PsiMethod method) {
        // A missing return type, as on a constructor, means there is nothing to rename or retype.
        PsiType returnType = method.getReturnType();
        if (attribute.isUnknownType() || returnType == null) {
            return;
        }

        // The presentable (short) text is compared with the generated FQN text, so a type that is
        // only qualified differently still counts as changed and gets replaced.
        String oldType = returnType.getPresentableText();

        String oldName = method.getName();
        // The name is made a valid Java identifier, then capitalized by the JavaBean rule and
        // prefixed with "get". "name" gives "getName", while "xCoord" stays "xCoord" and gives
        // "getxCoord".
        String newName = PropertyKind.GETTER.prefix + StringUtil.capitalizeWithJavaBeanConvention(StringUtil.sanitizeJavaIdentifier(attribute.getName()));
        if (!oldName.equals(newName)) {
            method.setName(newName);
        }

        // false asks for the same type text that is generated for a field. The flag does not
        // change the result.
        String newType = generateAttributeType(attribute, false);
        if (!oldType.equals(newType)) {
            PsiTypeElement typeElement = method.getReturnTypeElement();
            // A method with a return type is expected to have a type element. The assertion
            // reports the method's class when it does not.
            log.assertTrue(typeElement != null, method.getClass());
            // The type is parsed in the method's context, so names resolve as they do in the
            // surrounding code.
            PsiTypeElement newTypeElement = elementFactory.createTypeElementFromText(newType, method.getContext());
            typeElement.replace(newTypeElement);
        }

        // remove redundant and modify existing annotations
        modifyExistingAnnotations(entity, attribute, method);
        // add new required annotations
        addNewAnnotations(entity, attribute, method);
    }

    /**
     * Produces "CollectionFqn<ElementFqn>" for collection attributes, otherwise the element FQN.
     * The isField flag is not used.
     */
    protected String generateAttributeType(EntityAttribute attribute, boolean isField) {
        // If getCollectionTypeFqn gives java.util.List and the element FQN is a.b.Order, the
        // result is "java.util.List<a.b.Order>". A plain String attribute yields just its FQN.
        String attrTypeFqn = EntityWriterUtils.getTypeFqn(attribute);
        String collectionTypeFqn = getCollectionTypeFqn(attribute);
        if (collectionTypeFqn != null) {
            return collectionTypeFqn + "<" + attrTypeFqn + ">";
        }
        return attrTypeFqn;
    }

    private String getCollectionTypeFqn(EntityAttribute attribute) {
        // Either source may be null. Null here makes callers treat the attribute as a single
        // value.
        Datatypes.CollectionDatatype collectionType = attribute.getCollectionType();
        // A known collection datatype takes precedence over the raw collection FQN string.
        return collectionType != null ? collectionType.getFqn() : attribute.getCollectionTypeFqn();
    }

    /**
     * Builds the field, its annotation texts and its accessor sources without adding anything to
     * the class. An attribute that needs no field gives null, and callers then generate only a
     * getter. The model's method list may gain the new getter and setter.
     */
    @Nullable
    protected EntityFieldGenerationInfo generateField(PsiClass entityClass,
                                                      Entity entity,
                                                      EntityAttribute fieldToInsert,
                                                      boolean isShortenClassReferences) {
        if (!fieldToInsert.isCreateField()) {
            return null;
        }
        EntityFieldGenerationInfo generationInfo = new EntityFieldGenerationInfo();
        // A lazy attribute is kept out of the Lombok toString, since reading it there would
        // trigger loading.
        if (fieldToInsert.getFetchType() == EntityAttribute.FetchType.LAZY
                && fieldToInsert instanceof EntityAttributeModel) {
            ((EntityAttributeModel) fieldToInsert).setLombokToStringInclude(false);
        }

        // The text is built by generateNewAttribute, for example "private java.lang.String name;".
        String field = generateNewAttribute(fieldToInsert);
        // The field is parsed in the class's context but not yet added. Callers decide where it
        // goes.
        PsiField generatedField = elementFactory.createFieldFromText(field, entityClass.getContext());
        // The caller turns shortening off for comment-only attributes, so that their text keeps
        // fully qualified names.
        if (isShortenClassReferences) {
            javaCodeStyleManager.shortenClassReferences(generatedField);
        }
        generationInfo.setField(generatedField);

        // Annotation texts are stored, not attached, so callers can put them on the field or on
        // the getter.
        List<String> newAttributeAnnotations = generateNewAttributeAnnotations(fieldToInsert, entity, entityClass);
        // Keyed by field name; callers look the annotations up again by that name.
        generationInfo.getGeneratedAnnotations().put(generatedField.getName(), newAttributeAnnotations);

        // No getter is generated when the subclass turns getters off or the attribute uses a
        // Lombok getter.
        if (isGenerateGetters(entity) && !fieldToInsert.isLombokGetter()) {
            MethodImpl getter = generateGetter(fieldToInsert, ModuleUtil.findModuleForPsiElement(entityClass));
            Method method = getter.getMethod();
            if (!entity.getMethods().contains(method)) {
                entity.getMethods().add(method);
            }
            generationInfo.getMethodsToInsert().add(getter.getImplementation());
        }

        // A read-only attribute gets no setter, and neither does one whose setters are turned off
        // or produced by Lombok.
        if (!fieldToInsert.isReadOnly() && isGenerateSetters(entity)  && !fieldToInsert.isLombokSetter()) {
            MethodImpl setter = generateSetter(entity, fieldToInsert, project);
            Method method = setter.getMethod();
            if (!entity.getMethods().contains(method)) {
                entity.getMethods().add(method);
            }
            generationInfo.getMethodsToInsert().add(setter.getImplementation());
        }
        return generationInfo;
    }

    @Override
    public void commitAttributeToPsi(@NotNull EntityPsi entity,
                                     @NotNull EntityAttribute attribute,
                                     @NotNull PsiMember member,
                                     boolean isCommitUnknownType) {
        PsiClass entityClass = entity.getPsiClass();
        WriteCommandAction.writeCommandAction(project, EntityUtil.ra(entityClass::getContainingFile))
                .withGroupId("Studio entity properties editor's write action")
                .run(() -> {
                    // Only fields are synced. A getter or any other member passed in leaves the
                    // class unchanged.
                    if (!(member instanceof PsiField)) return;
                    modifyAttribute(entity, entityClass, attribute, (PsiField) member, isCommitUnknownType);
                });
    }

    @Override
    public void commitAttributeToPsi(@NotNull EntityPsi entity,
                                     @NotNull EntityAttribute attribute,
                                     @NotNull PsiMember member) {
        // Delegates with unknown-typed attributes committed as well.
        commitAttributeToPsi(entity, attribute, member, true);
    }

    /**
     * Modifies existing fields in place, then generates missing ones, adds annotations, inserts
     * fields and accessors, and finally reorders fields to match the model's attribute order.
     */
    private void fieldsToPsi(Entity entity, PsiClass entityClass) {
        // Attributes to modify
        LinkedHashMap<EntityAttribute, PsiField> existingFields = getExistingFields(entity.getAttributes(), entityClass);
        // The timing feeds only the debug log below.
        long start = System.currentTimeMillis();
        for (Map.Entry<EntityAttribute, PsiField> entry : existingFields.entrySet()) {
            // false leaves unknown-typed attributes untouched in this bulk pass.
            // commitAttributeToPsi can commit them one at a time.
            modifyAttribute(entity, entityClass, entry.getKey(), entry.getValue(), false);
        }
        log.debug("[perf] EntitySourceParser.modifyAttribute(all attributes). Size: " + existingFields.size()
                + ". Time: " + (System.currentTimeMillis() - start) + " ms");


        // Attributes to insert
        List<EntityAttribute> fieldsToInsert = getFieldsToInsert(entity, existingFields);
        List<String> methodsToInsert = new LinkedList<>();
        List<PsiField> generatedFields = new LinkedList<>();
        List<EntityAttribute> commentAttributes = new ArrayList<>();
        // Merged from each generation info under the field name. If two generated fields share a
        // name, the later annotations overwrite the earlier ones.
        Map<String, List<String>> generatedAnnotations = new HashMap<>();

        for (EntityAttribute fieldToInsert : fieldsToInsert) {
            EntityFieldGenerationInfo generationInfo = generateField(entityClass, entity, fieldToInsert, true);
            if (generationInfo != null) {
                PsiField attrField = generationInfo.getField();
                generatedFields.add(attrField);
                generatedAnnotations.putAll(generationInfo.getGeneratedAnnotations());
                // Comment-only attributes get no accessors, since they enter the class as comment
                // text rather than as a real field.
                if (fieldToInsert.isTodoComment()) {
                    commentAttributes.add(fieldToInsert);
                } else {
                    methodsToInsert.addAll(generationInfo.getMethodsToInsert());
                }
                // The doc comment is attached to the generated field before it is added, so it is
                // copied into the class with the field.
                addCommentJavaDoc(attrField, fieldToInsert.getComment());
            }
        }

        // Annotations go on the field unless a subclass moves them to the getter; those are
        // applied after the getters exist below.
        for (PsiField generatedField : generatedFields) {
            if (!isGenerateJpaOnGetter(generatedField, entityClass)) {
                String fieldName = generatedField.getName();
                // These texts were stored by generateField under the same field name.
                List<String> newAnnotations = generatedAnnotations.get(fieldName);
                for (String newAnnotation : newAnnotations) {
                    PsiAnnotation createdAnnotation = elementFactory.createAnnotationFromText(newAnnotation, generatedField.getContext());
                    PsiModifierList modifierList = generatedField.getModifierList();
                    if (modifierList != null) {
                        addAnnotation(modifierList, createdAnnotation, true);
                    }
                }
            }
            // Matches by name the comment-only attributes collected above, to choose between
            // adding a real field and adding a comment.
            EntityAttribute commentAttr = StreamEx.of(commentAttributes)
                    .findFirst(a -> Objects.equals(a.getName(), generatedField.getName()))
                    .orElse(null);
            if (commentAttr == null) {
                // The field is added, and the returned copy is the one living in the class; only
                // that copy is shortened and spaced.
                PsiField processedEntityField = (PsiField) javaCodeStyleManager.shortenClassReferences(entityClass.add(generatedField));
                // Widens the gaps around the added field to a blank line on each side.
                addNewLinesIfNeed(processedEntityField);
            } else {
                addCommentAttribute(entityClass, commentAttr, generatedField);
            }
        }

        // insert new methods
        insertMethods(entityClass, methodsToInsert);

        // Runs after insertMethods because the getters must be present before they can be
        // annotated.
        for (PsiField newField : generatedFields) {
            if (isGenerateJpaOnGetter(newField, entityClass)) {
                String fieldName = newField.getName();
                // Keeps only source-backed getters, found by the field name. A field with no such
                // getter gets no annotations.
                PsiMethod getterMethod = StreamEx
                        .of(PropertyUtil.getGetters(entityClass, fieldName))
                        .select(PsiMethodImpl.class)
                        .findFirst()
                        .orElse(null);

                if (getterMethod != null) {
                    List<String> newAnnotations = generatedAnnotations.get(fieldName);
                    // true shortens the FQNs in each added annotation into imports.
                    addAnnotationsToTargetMember(newAnnotations, getterMethod, true);
                }
            }
        }

        start = System.currentTimeMillis();
        // Runs last, after modifications and insertions, so the final field order follows the
        // model's attribute order.
        sortAttributes(entity, entityClass);
        log.debug("[perf] EntitySourceParser.sortAttributes " + (System.currentTimeMillis() - start) + " ms");
    }

    /**
     * Builds all new members in a temporary class from text and copies them in one range after the
     * last existing field, or at the class start when there are no fields. Attributes without a
     * field contribute only a getter.
     */
    @Override
    public void doAddAttributes(@NotNull Entity entity,
                                 @NotNull PsiClass entityClass,
                                 List<EntityAttribute> attributes) {
        // An empty list leaves the class untouched.
        if (attributes.isEmpty()) {
            return;
        }
        // This is the body text of a temporary class: field source first, then the method source
        // that insertMethods appends.
        StringBuilder tempEntitySource = new StringBuilder();
        List<String> methodsToInsert = new ArrayList<>();
        for (EntityAttribute attribute : attributes) {
            // Comment-only attributes are not shortened, so their FQNs stay as written in the
            // comment text.
            EntityFieldGenerationInfo generationInfo = generateField(entityClass, entity, attribute, !attribute.isTodoComment());
            if (generationInfo == null) {
                // Attributes without a field contribute only a getter, which is copied in with the
                // other members.
                MethodImpl getter = generateGetter(attribute, ModuleUtil.findModuleForPsiElement(entityClass));
                methodsToInsert.add(getter.getImplementation());
                continue;
            }
            PsiField newField = generationInfo.getField();
            // In this path the annotations are put on the field itself, whatever
            // isGenerateJpaOnGetter would return.
            addAnnotationsToTargetMember(generationInfo, newField, newField, false);
            if (attribute.isTodoComment()) {
                // The field is reformatted first so that the commented-out code keeps a standard
                // layout.
                PsiElement reformattedField = CodeStyleManager.getInstance(project).reformat(newField);
                String commentText = calculateCommentText(attribute, reformattedField.getText());
                tempEntitySource.append(commentText).append("\n");
            } else {
                // Each real field is followed by a blank line, which is copied into the class
                // along with the range.
                tempEntitySource.append(newField.getText()).append("\n\n");
                methodsToInsert.addAll(generationInfo.getMethodsToInsert());
            }
        }

        insertMethods(tempEntitySource, methodsToInsert);
        // The body text is wrapped in a dummy class, so that fields and methods parse together in
        // the entity class's context.
        PsiClass tempEntityClass = elementFactory.createClassFromText(tempEntitySource.toString(), entityClass.getContext());
        List<PsiMember> allMembers = new ArrayList<>();
        // The temporary text lists fields before methods, so the first field and the last method
        // bound a range that covers all generated members and the text between them.
        Collections.addAll(allMembers, tempEntityClass.getFields());
        Collections.addAll(allMembers, tempEntityClass.getMethods());
        if (allMembers.isEmpty()) {
            return;
        }

        PsiField[] fields = entityClass.getFields();
        PsiElement anchorElement = null;
        if (fields.length != 0) {
            // When the class has no fields the anchor stays null.
            anchorElement = fields[fields.length - 1];
        }

        // addRangeAfter copies everything between the first and last member, including the
        // whitespace between them.
        if (allMembers.size() > 1) {
            entityClass.addRangeAfter(allMembers.get(0), allMembers.get(allMembers.size() - 1), anchorElement);
        } else {
            // A single member has no range to copy, so only that element is added.
            entityClass.addAfter(allMembers.get(0), anchorElement);
        }

        // Shortens references across the whole class, not just the new members, because the range
        // copy gives no handle on each added element.
        javaCodeStyleManager.shortenClassReferences(entityClass);
    }

    /**
     * Appends plain text. Unlike the PsiClass overloads, this adds every method without checking
     * for existing names.
     */
    private void insertMethods(StringBuilder entitySource, List<String> methods) {
        for (String method : methods) {
            entitySource.append(method.trim());
            entitySource.append("\n");
        }
    }

    @Override
    public PsiElement doAddAttribute(Entity entity,
                                     PsiClass entityClass,
                                     EntityAttribute attribute,
                                     int offsetPosition) {
        // The offset is counted in the containing file, not in the class.
        PsiElement elementAt = entityClass.getContainingFile().findElementAt(offsetPosition);
        SmartPsiElementPointer<PsiElement> pointer = null;
        // A smart pointer keeps the insertion point valid even if the document shifts before the
        // insert.
        if (elementAt != null) {
            pointer = SmartPointerManager.createPointer(elementAt);
        }
        // Comment-only attributes keep fully qualified names in their generated text.
        boolean isShortenClassReferences = !attribute.isTodoComment();
        EntityFieldGenerationInfo generationInfo = generateField(entityClass, entity, attribute, isShortenClassReferences);
        if (generationInfo == null) {
            MethodImpl getter = generateGetter(attribute, ModuleUtil.findModuleForPsiElement(entityClass));
            // A getter-only attribute returns null after its getter is inserted after the fields.
            insertMethods(entityClass, Collections.singletonList(getter.getImplementation()));
            return null;
        }
        PsiField newField = generationInfo.getField();
        // When annotations belong on the getter, they are added only after the getter exists,
        // further below.
        if (!isGenerateJpaOnGetter(newField, entityClass)) {
            addAnnotationsToTargetMember(generationInfo, newField, newField, isShortenClassReferences);
        }
        if (attribute.isTodoComment()) {
            // A comment-only attribute returns the inserted comment instead of a field.
            return addCommentAttribute(entityClass, attribute, newField);
        }
        // A negative offset means no position was given, and the field is appended to the class.
        if (offsetPosition >= 0) {
            PsiGenerationInfo<PsiField> prototype = new PsiGenerationInfo<>(newField);
            // Re-reads the offset from the pointer because generating the field may have moved
            // text.
            offsetPosition = pointer != null && pointer.getElement() != null ? pointer.getElement().getTextOffset() : offsetPosition;
            // Lets the platform put the field at a valid member position near the offset. An empty
            // result keeps the unattached generated field.
            List<PsiGenerationInfo<PsiField>> generationResult = GenerateMembersUtil
                    .insertMembersAtOffset(entityClass, offsetPosition, Collections.singletonList(prototype));
            if (!generationResult.isEmpty()) {
                newField = generationResult.get(0).getPsiMember();
            }
        } else {
            newField = (PsiField) entityClass.add(newField);
        }
        if (newField != null) {
            // Shortening returns the element now in the class, and that element is used for the
            // getter lookup and the spacing below.
            newField = (PsiField) javaCodeStyleManager.shortenClassReferences(newField);
            // The accessors are inserted after the field exists, so that the getter can be found
            // for JPA-on-getter placement.
            insertMethods(entityClass, generationInfo.getMethodsToInsert());
            if (isGenerateJpaOnGetter(newField, entityClass)) {
                PsiMethod getter = StreamEx
                        .of(PropertyUtil.getGetters(entityClass, newField.getName()))
                        .select(PsiMethodImpl.class)
                        .findFirst()
                        .orElse(null);
                if (getter != null) {
                    addAnnotationsToTargetMember(generationInfo, newField, getter, true);
                }
            }
            // A blank line is added on each side of the field where the neighbours need it.
            addNewLinesIfNeed(newField);
        }

        return newField;
    }

    /**
     * The attribute is placed as a comment just before the closing brace, with a preceding
     * newline.
     */
    private PsiElement addCommentAttribute(PsiClass entityClass, EntityAttribute attribute, PsiField newField) {
        // Reformatting gives the commented-out field the project's code style before it is turned
        // into comment text.
        PsiElement reformattedField = CodeStyleManager.getInstance(project).reformat(newField);
        String commentText = calculateCommentText(attribute, reformattedField.getText());

        PsiComment commentElement = elementFactory.createCommentFromText(commentText, entityClass);
        PsiElement rBrace = entityClass.getRBrace();
        PsiElement whiteSpaceFromText = PsiParserFacade.getInstance(project).createWhiteSpaceFromText("\n");
        // The newline is added first so the comment starts on its own line just above the closing
        // brace.
        entityClass.addBefore(whiteSpaceFromText, rBrace);
        return entityClass.addBefore(commentElement, rBrace);
    }

    /**
     * Hooks for subclasses; by default annotations go on fields and both accessors are generated.
     */
    protected boolean isGenerateJpaOnGetter(PsiField psiField, PsiClass psiClass) {
        // Subclasses that return true move the generated annotations from the field to the getter
        // in fieldsToPsi and doAddAttribute.
        return false;
    }

    /**
     * Turning this off skips getters in generateField and in modifyAttribute's setter-only path.
     */
    protected boolean isGenerateGetters(Entity entity) {
        return true;
    }

    /**
     * Turning this off skips setters in generateField and in modifyAttribute's setter top-up.
     */
    protected boolean isGenerateSetters(Entity entity) {
        return true;
    }

    @Override
    public void addNewLinesIfNeed(@NotNull PsiField createdField) {
        // The preceding gap is checked first, then the following one.
        addNewLineIfNeed(createdField, createdField.getPrevSibling(), true);
        addNewLineIfNeed(createdField, createdField.getNextSibling(), false);
    }

    /**
     * Makes sure a blank line separates the field from a neighbour. isPrev chooses whether the gap
     * before or after the field is handled.
     */
    private void addNewLineIfNeed(@NotNull PsiField createdField, @Nullable PsiElement sibling, boolean isPrev) {
        if (sibling == null) {
            return;
        }

        PsiParserFacade parserFacade = PsiParserFacade.getInstance(project);
        // A non-whitespace neighbour gets a blank line inserted between it and the field.
        if (!(sibling instanceof PsiWhiteSpace)) {
            // A neighbour that is not whitespace, such as a comment or another member, gets a
            // whitespace element added between it and the field.
            PsiElement newWhiteSpaceElem = parserFacade.createWhiteSpaceFromText("\n\n");
            if (isPrev) {
                sibling.getParent().addBefore(newWhiteSpaceElem, createdField);
            } else {
                sibling.getParent().addAfter(newWhiteSpaceElem, createdField);
            }
            return;
        }
        // A preceding gap is widened only when a field lies before it; other neighbours keep their
        // spacing.
        if (isPrev && !(sibling.getPrevSibling() instanceof PsiField)) {
            return;
        }
        String whiteSpaceText = sibling.getText();
        int countNewLine = StringUtil.countNewLines(whiteSpaceText);
        // Tops the gap up to two newlines: 0 -> add "\n\n", 1 -> add "\n", 2 or more -> unchanged.
        String additionalWhiteSpaceText = countNewLine == 0 ? "\n\n" : countNewLine == 1 ? "\n" : null;
        if (additionalWhiteSpaceText != null) {
            // The whitespace element is replaced with the old text plus the missing newlines. For
            // example, "\n    " with one newline becomes "\n    \n".
            PsiElement newWhiteSpaceElem = parserFacade.createWhiteSpaceFromText(whiteSpaceText + additionalWhiteSpaceText);
            sibling.replace(newWhiteSpaceElem);
        }
    }

    private void addAnnotationsToTargetMember(EntityFieldGenerationInfo generationInfo,
                                              PsiField newField,
                                              PsiModifierListOwner targetMember,
                                              boolean isShortenClassReferences) {
        Map<String, List<String>> generatedAnnotations = generationInfo.generatedAnnotations;
        // The annotation texts are looked up under the field's name, as generateField stored them.
        addAnnotationsToTargetMember(generatedAnnotations.get(newField.getName()), targetMember, isShortenClassReferences);
    }

    private void addAnnotationsToTargetMember(Collection<String> annotations,
                                              PsiModifierListOwner targetMember,
                                              boolean isShortenClassReferences) {
        // Annotations are added one at a time, each after the last annotation already present,
        // which keeps the generated order.
        for (String newAnnotation : annotations) {
            PsiAnnotation createdAnnotation = elementFactory.createAnnotationFromText(newAnnotation, targetMember.getContext());
            PsiModifierList modifierList = targetMember.getModifierList();
            if (modifierList != null) {
                // true is the attribute flag passed on to addAnnotation.
                addAnnotation(modifierList, createdAnnotation, true, isShortenClassReferences);
            }
        }
    }

    @Override
    public void openEntityClass(PsiClass entityClass) {
        // A class without a modifier list is left unchanged.
        PsiModifierList modifierList = entityClass.getModifierList();

        if (modifierList != null) {
            // Removes final so that persistence providers can subclass the entity for proxies.
            modifierList.setModifierProperty("final", false);
        }
    }

    @Override
    public void setTableName(EntityPsi entityPsi, String name) {
        PsiClass psiClass = entityPsi.getPsiClass();
        WriteCommandAction.writeCommandAction(project, EntityUtil.ra(psiClass::getContainingFile))
                .withGroupId("Studio entity properties editor's write action")
                .run(() -> {
                    // The model is updated first because checkTableAnnotation reads the table name
                    // from it.
                    EntityModel entityModel = entityPsi.getModel();
                    entityModel.setTable(name);
                    checkTableAnnotation(entityModel, psiClass, Collections.emptyList());
                });
    }

    @Override
    public void setEntityName(EntityPsi entityPsi, String name) {
        PsiClass psiClass = entityPsi.getPsiClass();
        WriteCommandAction.writeCommandAction(project, EntityUtil.ra(psiClass::getContainingFile))
                .withGroupId("Studio entity properties editor's write action")
                .run(() -> {
                    EntityModel entityModel = entityPsi.getModel();
                    // The model name is set first because checkEntityAnnotation writes it into the
                    // @Entity name.
                    entityModel.setName(name);
                    checkEntityAnnotation(entityModel, entityPsi.getPsiClass(), Collections.emptyList());
                });
    }

    @Override
    public boolean isCommentedAttr(@NotNull PsiClass entityClass, @NotNull EntityAttributeModel attribute) {
        // Checks only comments that are direct children of the class body, which is where
        // addCommentAttribute puts commented attributes.
        StreamEx<PsiComment> comments = StreamEx.of(entityClass.getChildren())
                .select(PsiComment.class);
        return comments
                .anyMatch(c -> isCommentedAttr(c.getText(), attribute)
                );
    }

    /**
     * Moves fields so the instance fields follow the model's attribute order. The field list is
     * re-read after each move, since moving changes the indexes.
     */
    private void sortAttributes(Entity entity, PsiClass entityClass) {
        // Only attributes that have a field take part in the ordering.
        List<EntityAttribute> entityAttrs = entity.getAttributesWithField();
        List<PsiField> classAttrs = getAttributeFields(entityClass);
        for (int i = 0; i < entityAttrs.size(); i++) {
            EntityAttribute entityAttr = entityAttrs.get(i);
            // -1 means the attribute has no non-static, non-final field.
            int sourceAttrIndex = attributeFieldIndex(classAttrs, entityAttr.getName());
            // Skips attributes without a field and positions past the end of the field list.
            if (sourceAttrIndex != i && sourceAttrIndex >= 0 && i < classAttrs.size()) {
                PsiField classAttr = classAttrs.get(sourceAttrIndex);
                PsiField fieldToInsertBefore = classAttrs.get(i);
                // For example, with model order [id, name] and source fields [name, id], at i = 0
                // id is found at index 1 and moved before name. The re-read list is [id, name],
                // and at i = 1 name is already in place.
                moveFieldOfClass(entityClass, classAttr, fieldToInsertBefore);
                // The list is re-read because moving a field replaces it with a copy and shifts
                // the indexes.
                classAttrs = getAttributeFields(entityClass);
            }
        }
    }

    /**
     * A PSI element cannot be moved directly, so it is copied, the original is deleted and the
     * copy is inserted.
     */
    private void moveFieldOfClass(PsiClass entityClass,
                                  PsiField movingField,
                                  PsiField fieldToInsertBefore) {
        // The copy is taken before the delete, so the inserted element does not depend on the
        // deleted one.
        PsiElement copyField = movingField.copy();
        movingField.delete();
        // The copy is placed before the field that currently holds the target index.
        entityClass.addBefore(copyField, fieldToInsertBefore);
    }


    /**
     * Static or final fields are not attributes, so they are left out of ordering.
     */
    private List<PsiField> getAttributeFields(PsiClass entityClass) {
        // Instance fields that are neither static nor final take part in the ordering. Constants
        // and serialVersionUID keep their places.
        return Arrays.stream(entityClass.getFields())
                .filter(f -> !f.hasModifierProperty("static") && !f.hasModifierProperty("final"))
                .collect(Collectors.toList());
    }

    /**
     * A linear scan that returns the first index whose field name matches, or -1.
     */
    private int attributeFieldIndex(List<PsiField> attributes, String attributeName) {
        int i = 0;
        for (PsiField field : attributes) {
            if (attributeName.equals(field.getName())) {
                return i;
            }
            i++;
        }
        return -1;
    }

    protected MethodImpl generateGetter(EntityAttribute attribute, Module module) {
        String name = attribute.getName();
        // Only the first character is upper-cased here, unlike modifyMethodBasedAttribute, which
        // uses the JavaBean convention.
        String upped = StringUtil.capitalize(name);

        String impl = "";
        String className = EntityWriterUtils.getTypeFqn(attribute);
        String collectionTypeFqn = getCollectionTypeFqn(attribute);
        // For example, a Set collection of a.b.Tag gives "<Set FQN><a.b.Tag>", and the same type
        // is recorded on the model Method.
        String type = collectionTypeFqn != null ? collectionTypeFqn + "<" + className + ">" : className;
        // A transient getter without a field gets a @Transient annotation and a "return null"
        // body.
        if (!attribute.isTransient() || attribute.isCreateField()) {
            impl += String.format(GETTER_TEMPLATE, upped, name, type);
        } else {
            String transientFqn = JpaAttributeAnnotation.Transient.getFqn(project, module);
            impl += "    @" + transientFqn + "\n";
            // Passing null makes the body "return null;", because String.format prints a null
            // argument as "null".
            impl += String.format(GETTER_TEMPLATE, upped, null, type);
        }

        Method method = new Method();
        method.setType(type);
        method.setModifiers("public");
        method.setName("get" + upped);
        if (attribute.isTransient() && !attribute.isCreateField()) {
            // The model records the enum constant's name as the annotation, while the source
            // carries the module's @Transient FQN.
            method.getAnnotations().add(JpaAttributeAnnotation.Transient.name());
        }

        return new MethodImpl(method, impl);
    }

    /**
     * The project parameter shadows the field; both refer to the same project in all shown
     * callers.
     */
    protected MethodImpl generateSetter(Entity entity, EntityAttribute attribute, Project project) {
        String name = attribute.getName();
        String upped = StringUtil.capitalize(name);

        String impl = "";
        String className = EntityWriterUtils.getTypeFqn(attribute);
        String collectionTypeFqn = getCollectionTypeFqn(attribute);
        ProjectState state = JpaPluginProjectConfig.getInstance(project).getState();

        // The return type matches what getSetterImpl emits: the entity class name with builder
        // setters, otherwise void.
        String returnType = state.useBuilderSetters ? entity.getClassName() : "void";
        String type = collectionTypeFqn != null ? collectionTypeFqn + "<" + className + ">" : className;
        // The implementation text comes from the shared static builder, so the model entry and the
        // source agree on the setter form.
        impl = getSetterImpl(project, name, type, entity.getClassName());
        Method method = new Method();
        method.setType(returnType);
        method.setName("set" + upped);
        method.setModifiers("public");
        // The single parameter is named after the attribute, and the signature holds its full
        // type.
        method.setParamNames(new String[]{name});
        method.setSignature(new String[]{type});
        return new MethodImpl(method, impl);
    }

    /**
     * Collections are initialized with a fresh instance. An element collection with no collection
     * datatype yields empty text. A mandatory Boolean starts at false so it is never null.
     */
    private String generateNewAttribute(EntityAttribute attribute) {
        StringBuilder result = new StringBuilder();

        // Any modifier other than PROTECTED maps to private.
        String accessModifier = getAccessModifier() == FieldAccessModifier.PROTECTED ? "protected" : "private";

        Datatypes.CollectionDatatype collectionType = attribute.getCollectionType();
        // Read as (isClass and collectionType != null) or isElementCollection.
        if (attribute.isClass() && collectionType != null || attribute.isElementCollection()) {
            if (collectionType != null) {
                // With a collection FQN of java.util.List, a private attribute "orders" of
                // a.b.Order gives "private java.util.List<a.b.Order> orders = new
                // java.util.ArrayList<>();".
                result.insert(0, String.format("%s %s<%s> %s = %s;", accessModifier, collectionType.getFqn(),
                        EntityWriterUtils.getTypeFqn(attribute), attribute.getName(), getCollectionInitializer(collectionType)));
            }
        } else {
            String type;
            if (!attribute.isEnum()) {
                type = EntityWriterUtils.getTypeFqn(attribute);
            } else {
                // Enum attributes take the FQN of their enum datatype and throw if the datatype is
                // not an enum.
                type = getTypeForEnumAttribute(attribute);
            }

            if (attribute.getType() == Datatypes.BasicDatatype.Boolean && attribute.isMandatory()) {
                // For example, a mandatory Boolean "active" gives "private java.lang.Boolean
                // active = false;", assuming that is the type's FQN.
                result.insert(0, String.format("%s %s %s = %s;", accessModifier, type, attribute.getName(), "false"));
            } else {
                // Non-mandatory values get no initializer and default to the type's default value.
                result.insert(0, String.format("%s %s %s;", accessModifier, type, attribute.getName()));
            }
        }
        return result.toString();
    }

    protected String getTypeForEnumAttribute(EntityAttribute attribute) {
        // Only EnumType datatypes are accepted.
        if (attribute.getType() instanceof EnumType) {
            return attribute.getType().getFqn();
        } else {
            // Thrown when an enum attribute carries a non-enum datatype.
            throw new IllegalStateException("Entity attribute of the Enum type should have enum datatype");
        }
    }

    /**
     * Subclasses choose the field modifier. Only PROTECTED changes the generated text.
     */
    protected abstract FieldAccessModifier getAccessModifier();

    /**
     * Validation annotations are skipped when no Hibernate or Jakarta validator is available.
     * Unknown annotations are appended in reverse of their stored order.
     */
    protected List<String> generateNewAttributeAnnotations(EntityAttribute attr, Entity entity, PsiClass entityClass) {
        List<String> annotations = new LinkedList<>();
        // Computed once per call rather than once per annotation.
        boolean validatorAvailable = HProjectUtils.isHibernateOrJakartaValidatorSupport(project, entity.getModule());
        // Follows the registry's value order, which sets the order of the generated annotations.
        for (Annotation attrAnnotation : getAttrAnnotations().values()) {
            if (attrAnnotation.isInsert(attr, entity)) {
                // The model is generated before the validator check, because the check needs the
                // model's FQN.
                AnnotationModel annotationModel = attrAnnotation.generateModel(attr, entity, project);
                if (!validatorAvailable && AnnotationHelper.isValidationAnnotation(annotationModel.getFqn())) {
                    continue;
                }

                // Constants are created before rendering, so the rendered text refers to the
                // constant instead of the literal.
                createConstants(attr, entity, annotationModel, entityClass);
                annotations.add(annotationRenderer.render(annotationModel));
            }
        }

        if (!attr.getUnknownAnnotations().isEmpty()) {
            List<String> unknownAnnotations = new ArrayList<>(attr.getUnknownAnnotations().values());
            // For example, stored annotations [A, B] are appended as B then A.
            Collections.reverse(unknownAnnotations);
            annotations.addAll(unknownAnnotations);
        }
        return annotations;
    }

    /**
     * Attributes with no same-named field, compared by attribute identity as the map key.
     */
    private List<EntityAttribute> getFieldsToInsert(Entity entity, LinkedHashMap<EntityAttribute, PsiField> fieldsToModify) {
        // Keeps the model's order. Matching is by attribute identity through the map key, as
        // filled by getExistingFields.
        List<EntityAttribute> fields = new ArrayList<>();
        for (EntityAttribute attribute : entity.getAttributes()) {
            if (!fieldsToModify.containsKey(attribute)) {
                fields.add(attribute);
            }
        }
        return fields;
    }

    /**
     * Syncs one field: initializer, name, type and annotations, then accessors. When the name or
     * type changed, existing accessors are dropped and regenerated; otherwise only missing ones
     * are added.
     */
    protected void modifyAttribute(Entity entity, PsiClass entityClass, EntityAttribute attribute, PsiField attrField,
                                   boolean isCommitUnknownType) {
        // The old name is captured before any rename, so the old accessors can be found and
        // removed later.
        String oldName = attrField.getName();

        // Unknown-typed attributes are skipped unless the caller asks to commit them; invalid
        // attributes are always skipped.
        if (!isCommitUnknownType && attribute.isUnknownType() || !EntityDesignHelper.isValidAttribute(attribute)) {
            return;
        }

        PsiType attrType = attrField.getType();

        // Canonical text is fully qualified and includes generic arguments, for example
        // "java.util.List<a.b.Order>", which makes it comparable with the output of
        // generateAttributeType.
        String oldType = attrType.getCanonicalText();
        // Must run before the type is replaced, because it compares against the old type text.
        modifyValue(attribute, oldType, attrField);

        String newName = attribute.getName();
        boolean methodsSignatureChanged = false;
        if (!oldName.equals(newName)) {
            methodsSignatureChanged = true;
            // Renaming through the field changes only its declaration here. Accessors are
            // regenerated below because the signature flag is set.
            attrField.setName(newName);
        }

        String newType = generateAttributeType(attribute, true);
        if (!oldType.equals(newType)) {
            methodsSignatureChanged = true;
            PsiTypeElement typeElement = attrField.getTypeElement();
            log.assertTrue(typeElement != null, attrField.getClass());
            PsiTypeElement newTypeElement = elementFactory.createTypeElementFromText(newType, attrField.getContext());
            PsiElement replacedElement = typeElement.replace(newTypeElement);
            // Only the replaced type element is shortened, which turns the generated FQN into
            // imports.
            javaCodeStyleManager.shortenClassReferences(replacedElement);
        }

        // For enum or datatype attributes, a getter in the model whose type differs also forces
        // regeneration.
        if (!methodsSignatureChanged && (attribute.isEnum() || attribute.isDatatype())) {
            // No rename happened on this path, so oldName equals the attribute name.
            String getterName = "get" + StringUtil.capitalize(oldName);
            Method getterMethod = null;
            for (Method method : entity.getMethods()) {
                if (getterName.equals(method.getName())) {
                    getterMethod = method;
                    break;
                }
            }
            if (getterMethod != null &&
                    !EntityWriterUtils.getTypeFqn(attribute).equals(getterMethod.getType())) {
                methodsSignatureChanged = true;
            }
        }

        // remove redundant and modify existing annotations
        modifyExistingAnnotations(entity, attribute, attrField);
        // add new required annotations
        addNewAnnotations(entity, attribute, attrField);

        if (methodsSignatureChanged) {
            // Accessors under both the old and the new name are removed before regeneration.
            StudioPropertyUtil.removeGetterMethods(entityClass, oldName);
            StudioPropertyUtil.removeSetterMethods(entityClass, oldName);
            StudioPropertyUtil.removeGetterMethods(entityClass, newName);
            StudioPropertyUtil.removeSetterMethods(entityClass, newName);
            // A Lombok setting on either the attribute or the entity suppresses the matching
            // generated accessor.
            generateGetterAndSetter(entity, entityClass, attribute, !attribute.isLombokGetter() && !entity.isLombokGetter(),
                    !attribute.isLombokSetter() && !entity.isLombokSetter());
        } else {
            // Without a signature change, only missing accessors are generated, and existing user
            // code is kept.
            List<PsiMethod> getters = StudioPropertyUtil.getGetters(entityClass, newName);
            List<PsiMethod> setters = StudioPropertyUtil.getSetters(entityClass, newName);
            generateGetterAndSetter(entity, entityClass, attribute, getters.isEmpty() && !attribute.isLombokGetter() && !entity.isLombokGetter(),
                    setters.isEmpty() && !attribute.isLombokSetter() && !entity.isLombokSetter());
        }

        // A read-only attribute loses its setter; when the signature changed, the setter was
        // already skipped during regeneration.
        if (attribute.isReadOnly() && !methodsSignatureChanged) {
            // Drops a setter that exists for an attribute which is now read-only.
            StudioPropertyUtil.removeSetterMethods(entityClass, attribute.getName());
        }

        // Adds a setter for a writable attribute that has none. After generateGetterAndSetter,
        // this catches a setter left out because of a Lombok flag on the entity.
        if (!attribute.isReadOnly() && !methodsSignatureChanged && StudioPropertyUtil.getSetters(entityClass, attribute.getName()).isEmpty()) {
            List<MethodImpl> methods = new ArrayList<>();
            if (!attribute.isLombokSetter() && isGenerateSetters(entity)) {
                methods.add(generateSetter(entity, attribute, project));
            }
            // The MethodImpl overload skips names that are already declared, so a setter is not
            // added twice.
            insertMethods(entityClass, methods);
        }
    }

    private void generateGetterAndSetter(Entity entity,
                                         PsiClass entityClass,
                                         EntityAttribute attribute,
                                         boolean generateGetter,
                                         boolean generateSetter) {
        // Collects getter source first, then setter source. Both are inserted after the last
        // field.
        List<String> newMethods = new LinkedList<>();
        if (generateGetter) {
            MethodImpl getter = generateGetter(attribute, ModuleUtil.findModuleForPsiElement(entityClass));
            newMethods.add(getter.getImplementation());
            // Only EntityModel instances have their method list extended. Entities of other kinds
            // keep their methods unchanged.
            if (entity instanceof EntityModel) {
                entity.getMethods().add(getter.getMethod());
            }
        }
        // The read-only check here means callers can pass true without checking it themselves.
        if (generateSetter && !attribute.isReadOnly()) {
            MethodImpl setter = generateSetter(entity, attribute, project);
            newMethods.add(setter.getImplementation());
            if (entity instanceof EntityModel) {
                entity.getMethods().add(setter.getMethod());
            }
        }
        if (!newMethods.isEmpty()) {
            insertMethods(entityClass, newMethods);
        }
    }

    /**
     * Skips methods whose name already exists (any overload) and inserts after the last field; it
     * does nothing when the class has no fields. Each method is added after the same anchor, so
     * later ones end up above earlier ones.
     */
    protected void insertMethods(PsiClass entityClass, Collection<MethodImpl> methods) {
        PsiField[] fields = entityClass.getFields();
        if (fields.length == 0) return;
        // A LinkedHashSet drops implementations whose text is identical and keeps the first-seen
        // order.
        Set<String> toInsert = new LinkedHashSet<>();
        for (MethodImpl method : methods) {
            // false searches only this class. A method inherited from a superclass does not stop
            // the insert.
            if (entityClass.findMethodsByName(method.getMethod().getName(), false).length == 0) {
                toInsert.add(method.getImplementation());
            }
        }
        for (String method : toInsert) {
            PsiMethod createdMethod = elementFactory.createMethodFromText(method.trim(), entityClass.getContext());
            // Each method is parsed in the class's context and added after the same last field.
            entityClass.addAfter(createdMethod, fields[fields.length - 1]);
        }
    }

    /**
     * Anchors on the last real (non-light) field or method. AFTER_METHODS with no methods falls
     * back to AFTER_FIELDS; with no fields either, the anchor stays null and methods go to the
     * class start. The anchor advances after each insert to keep the given order.
     */
    protected void insertMethods(PsiClass entityClass, List<String> newMethods, MethodInsertPosition position) {
        PsiElement anchorMember = null;
        // AFTER_FIELDS anchors on fields and AFTER_METHODS anchors on methods. Constructors count
        // as methods here.
        PsiMember[] members = position == MethodInsertPosition.AFTER_FIELDS? entityClass.getFields() : entityClass.getMethods();
        for (int i = members.length - 1; i >= 0; i--) {
            PsiMember member = members[i];
            // Light members have no source text of their own, so they cannot serve as a place to
            // insert after.
            if (!(member instanceof LightElement)) {
                anchorMember = member;
                break;
            }
        }

        if (anchorMember == null && position == MethodInsertPosition.AFTER_METHODS) {
            insertMethods(entityClass, newMethods, MethodInsertPosition.AFTER_FIELDS);
            return;
        }


        for (String newMethod : newMethods) {
            PsiMethod createdMethod = elementFactory.createMethodFromText(newMethod.trim(), entityClass.getContext());
            // A null anchor puts the method at the start of the class body.
            PsiElement insertedMethod = entityClass.addAfter(createdMethod, anchorMember);
            // The anchor moves to the shortened method just inserted, so the next method lands
            // below it.
            anchorMember = javaCodeStyleManager.shortenClassReferences(insertedMethod);
        }
    }

    /**
     * Inserts the methods after the last real field, in list order.
     */
    public void insertMethods(PsiClass entityClass, List<String> newMethods) {
        insertMethods(entityClass, newMethods, MethodInsertPosition.AFTER_FIELDS);
    }

    @Override
    public List<String> getValidationAnnotationsText(Entity entity, EntityAttribute attr) {
        // Only constraint annotations that apply to the attribute are rendered. Nothing is added
        // to the class here.
        List<String> annotations = new ArrayList<>();
        for (Annotation attrAnnotation : getAttrAnnotations().values()) {
            if (attrAnnotation instanceof AbstractConstraintAnnotation
                    && attrAnnotation.isInsert(attr, entity)) {
                AnnotationModel annotationModel = attrAnnotation.generateModel(attr, entity, project);
                // Constants are created against the entity's own class, so the rendered text uses
                // simple constant names where the constant lives there.
                createConstants(attr, entity, annotationModel, entity.getPsiClass());
                annotations.add(annotationRenderer.render(annotationModel));
            }
        }
        return annotations;
    }

    /**
     * Adds only annotations whose simple name is not already present on the member.
     */
    private void addNewAnnotations(Entity entity, EntityAttribute attr, PsiModifierListOwner modifierListOwner) {
        PsiModifierList modifierList = modifierListOwner.getModifierList();
        if (modifierList == null) return;
        List<String> annotations = new ArrayList<>();
        for (Annotation attrAnnotation : getAttrAnnotations().values()) {
            String annotationName = attrAnnotation.getName();
            // Matching by simple name means an annotation with the same simple name from another
            // package also counts as present.
            PsiAnnotation fieldAnn = StudioAnnotationUtil.findAnnotationBySimpleName(modifierListOwner, annotationName);
            if (fieldAnn == null && attrAnnotation.isInsert(attr, entity)) {
                AnnotationModel annotationModel = attrAnnotation.generateModel(attr, entity, project);
                createConstants(attr, entity, annotationModel, entity.getPsiClass());
                annotations.add(annotationRenderer.render(annotationModel));
            }
        }
        for (String annotation : annotations) {
            PsiAnnotation createdAnnotation = elementFactory.createAnnotationFromText(annotation, modifierListOwner.getContext());
            // true is the attribute flag. Shortening is done by addAnnotation and again on the
            // returned element.
            PsiElement psiElement = addAnnotation(modifierList, createdAnnotation, true);

            javaCodeStyleManager.shortenClassReferences(psiElement);
        }
    }

    /**
     * Collects constant fields already rewritten during this pass, so a shared constant is updated
     * only once.
     */
    private void modifyExistingAnnotations(Entity entity, EntityAttribute attribute, PsiModifierListOwner modifierListOwner) {
        // A new list for each member, so constants are tracked per field or getter in this pass.
        List<PsiField> modifiedConstants = new ArrayList<>();
        for (PsiAnnotation annotation : modifierListOwner.getAnnotations()) {
            String qualifiedName = annotation.getQualifiedName();
            if (qualifiedName != null) {
                // For example, "jakarta.persistence.JoinTable" gives "JoinTable", which is used
                // both as the registry key and as the switch label.
                String identifier = ClassUtil.extractClassName(qualifiedName);
                // The registry-driven update runs before the name-based extra handling. An
                // annotation the first step deleted may still reach the second.
                processingModifyExistingAnnotations(entity, attribute, annotation, identifier, modifiedConstants);
                additionalProcessingModifyExistingAnnotations(entity, attribute, annotation, identifier, modifiedConstants);
            }
        }
    }

    private void additionalProcessingModifyExistingAnnotations(Entity entity,
                                                               EntityAttribute attribute,
                                                               PsiAnnotation annotation,
                                                               String identifier, List<PsiField> modifiedConstants) {
        // The identifier is a simple name, so each case matches that annotation whatever its
        // package.
        switch (identifier) {
            case "ReadOnly":
                // A @ReadOnly annotation is removed once the attribute is no longer read-only. It
                // is not added here.
                if (!attribute.isReadOnly()) {
                    annotation.delete();
                }
                break;
            case "AttributeOverrides":
                modifyAttributeOverrides(attribute, annotation);
                break;
            case "AssociationOverrides":
                modifyAssociationOverride(attribute, annotation);
                break;
            case "JoinTable":
                // A join table is kept only for to-many associations that do not use the
                // explicit-null marker; only an owning many-to-many side is rewritten.
                if ((attribute.getCardinality() != EntityAttribute.Cardinality.MANY_TO_MANY
                        && attribute.getCardinality() != EntityAttribute.Cardinality.ONE_TO_MANY)
                        || attribute.getJoinTable() == JoinTable.NULL_ANNOTATION) {
                    annotation.delete();
                } else {
                    // A one-to-many join table, or the inverse side of a many-to-many, is kept
                    // exactly as written.
                    if (attribute.getCardinality() == EntityAttribute.Cardinality.MANY_TO_MANY && attribute.isOwner()) {
                        modifyJoinTableAnnotation(entity, attribute, annotation, modifiedConstants);
                    }
                }
                break;
            case "JoinColumns":
                modifyJoinColumns(attribute, annotation);
                break;
            default:
                break;
        }
    }

    /**
     * Resolves the entity from the class the annotation sits in, so naming defaults use the class
     * actually being edited.
     */
    private void modifyJoinTableAnnotation(Entity entityModel, EntityAttribute attribute,
                                           PsiAnnotation joinTableAnnotation, List<PsiField> modifiedConstants) {
        // The annotation's enclosing class can differ from the model passed in. A missing class
        // falls back to that model.
        PsiClass entityClass = (PsiClass) PsiTreeUtil.getParentOfType(joinTableAnnotation, PsiClass.class);
        Entity entity = entityClass == null ? entityModel : EntityPsi.getInstance(entityClass);
        JoinTable jt = attribute.getJoinTable();
        if (attribute.getCardinality() != EntityAttribute.Cardinality.MANY_TO_MANY ||
                jt == JoinTable.NULL_ANNOTATION) {
            joinTableAnnotation.delete();
        } else {
            // The project's implicit naming strategy supplies the default join table and column
            // names that omitted values are compared with.
            ImplicitNamingStrategy implicitNameStrategy = IntellijDatabaseManager.getInstance(project).getImplicitNameStrategy();
            String defaultJoinTableName = implicitNameStrategy.determineJoinTableName(entity, attribute);
            // The name is written if it differs from the naming-strategy default, or if the source
            // already declares one.
            if (jt.getName() != null && !jt.getName().equals(defaultJoinTableName)
                    || joinTableAnnotation.findDeclaredAttributeValue("name") != null) {
                // When the name is a constant reference, setAnnotationParameterValue rewrites the
                // constant instead of the annotation.
                setAnnotationParameterValue(joinTableAnnotation, "name", jt.getName(), modifiedConstants);
            }

            Module module = ModuleUtil.findModuleForPsiElement(joinTableAnnotation);
            // Collects the JoinColumn annotations inside inverseJoinColumns, matched by the
            // module's JPA FQN.
            Collection<PsiAnnotation> joinColumns = StudioAnnotationUtil
                    .getArrayValueAnnotations(joinTableAnnotation, "inverseJoinColumns", JpaAttributeAnnotation.JoinColumn.getFqn(project, module));
            // More than one join column is left untouched, and the joinColumns side is skipped as
            // well.
            if (joinColumns.size() > 1) {
                log.debug("Using several JoinColumn annotations is not supported yet");
                return;
            } else if (joinColumns.size() == 1) {
                PsiAnnotation joinColumnAnn = joinColumns.iterator().next();
                JoinColumn joinColumn = jt.getFirstInverseJoinColumn();
                // The first default inverse join column is compared with the model's first inverse
                // join column.
                JoinColumn defaultJoinColumn = implicitNameStrategy.determineInverseJoinColumn(entity, attribute).get(0);
                modifyJoinColumn(joinColumnAnn, joinColumn, defaultJoinColumn, modifiedConstants);
            } else {
                JoinColumn defaultJoinColumn = implicitNameStrategy.determineInverseJoinColumn(entity, attribute).get(0);
                JoinColumn joinColumn = jt.getFirstInverseJoinColumn();
                // An empty name or the null marker adds nothing; so does a name equal to the
                // default.
                if (!joinColumn.getName().isEmpty() && !Objects.equals(joinColumn.getName(), JoinColumn.NULL_ANNOTATION.getName())) {
                    if (!Objects.equals(joinColumn.getName(), defaultJoinColumn.getName())) {
                        // Adds an inverseJoinColumns entry only when the model names a non-default
                        // column, so default mappings stay implicit.
                        addJoinColumnParameter("inverseJoinColumns", joinColumn.getName(), joinTableAnnotation);
                    }
                }
            }

            // The variable is reused for the joinColumns side, which follows the same three-way
            // logic.
            joinColumns = StudioAnnotationUtil
                    .getArrayValueAnnotations(joinTableAnnotation, "joinColumns", JpaAttributeAnnotation.JoinColumn.getFqn(project, module));
            if (joinColumns.size() > 1) {
                log.debug("Using several JoinColumn annotations is not supported yet");
                return;
            } else if (joinColumns.size() == 1) {
                PsiAnnotation joinColumnAnn = joinColumns.iterator().next();
                JoinColumn joinColumn = jt.getFirstJoinColumn();
                JoinColumn defaultJoinColumn = implicitNameStrategy.determineJoinColumnName(entity, attribute).get(0);
                modifyJoinColumn(joinColumnAnn, joinColumn, defaultJoinColumn, modifiedConstants);
            } else {
                // The default for the owning side comes from determineJoinColumnName rather than
                // from the inverse variant.
                JoinColumn defaultJoinColumn = implicitNameStrategy.determineJoinColumnName(entity, attribute).get(0);
                JoinColumn joinColumn = jt.getFirstJoinColumn();
                if (!joinColumn.getName().isEmpty() && !Objects.equals(joinColumn.getName(), JoinColumn.NULL_ANNOTATION.getName())) {
                    if (!Objects.equals(joinColumn.getName(), defaultJoinColumn.getName())) {
                        addJoinColumnParameter("joinColumns", joinColumn.getName(), joinTableAnnotation);
                    }
                }
            }
        }
    }

    private void addJoinColumnParameter(String paramName, String joinColumnName, PsiElement mainAnnotation) {
        // Builds a JoinColumn model with only a name, using the module's JPA FQN, and appends its
        // text to the paramName array. Nothing is added when no appender exists for the
        // annotation.
        AnnotationModel annotationModel = AnnotationModel.builder(FqnResolverManagerKt.getJpaFqn(project,
                        ModuleUtil.findModuleForPsiElement(mainAnnotation), JpaAttributeAnnotation.JoinColumn))
                .add("name", joinColumnName)
                .build();
        AnnotationAppender annotationAppender = AnnotationAppender.Companion.getInstance(mainAnnotation);
        if (annotationAppender != null) {
            annotationAppender.addAnnotationParameterValue(mainAnnotation, paramName, annotationModel.toString());
        }
    }

    /**
     * Each of referencedColumnName and name is either kept in sync or removed. A name equal to the
     * default is dropped unless the source already declared one.
     */
    private void modifyJoinColumn(PsiAnnotation joinColumnAnn, JoinColumn joinColumn, JoinColumn defaultJoinColumn, List<PsiField> modifiedConstants) {
        String referencedColumnAttributeName = "referencedColumnName";
        String nameAttributeName = "name";
        // referencedColumnName is kept only if the source already declares it and the model has a
        // value. Otherwise it is cleared.
        if (joinColumnAnn.findDeclaredAttributeValue(referencedColumnAttributeName) != null &&
                !Strings.isNullOrEmpty(joinColumn.getReferencedColumnName())) {
            setAnnotationParameterValue(joinColumnAnn, referencedColumnAttributeName, joinColumn.getReferencedColumnName(), modifiedConstants);
        } else {
            // Setting null removes the attribute from the annotation.
            joinColumnAnn.setDeclaredAttributeValue(referencedColumnAttributeName, null);
        }

        // For example, with a default of "ORDER_ID", a model name of "ORDER_ID" and no declared
        // name, the name is removed. A model name of "X" is written.
        if (!Strings.isNullOrEmpty(joinColumn.getName()) &&
                (joinColumnAnn.findDeclaredAttributeValue(nameAttributeName) != null ||
                        !StringUtils.equals(defaultJoinColumn.getName(), joinColumn.getName()))) {
            setAnnotationParameterValue(joinColumnAnn, nameAttributeName, joinColumn.getName(), modifiedConstants);
        } else {
            joinColumnAnn.setDeclaredAttributeValue(nameAttributeName, null);
        }
    }

    /**
     * The annotation is removed unless the target is an entity with a composite (entity-typed) id
     * and join columns are mapped.
     */
    private void modifyJoinColumns(EntityAttribute attribute, PsiAnnotation annotation) {
        // Entity-typed targets with a composite id need explicit JoinColumns. Any other target
        // makes the annotation redundant.
        if (!(attribute.getType() instanceof Entity)
                || !(EntityDesignHelper.getIdDataType((Entity) attribute.getType()) instanceof Entity)
                || attribute.getJoinColumns().isEmpty()) {
            annotation.delete();
            return;
        }
        // Reads the JoinColumn entries currently in the value array.
        List<JoinColumn> sourceJoinColumns = AttributeUtil.getJoinColumnModels(annotation, "value");
        // Maps join column name to referenced column name; entries are matched on the referenced
        // column.
        Map<String, String> actualJoinColumns = attribute.getJoinColumns();

        Map<String, String> toCreate = new LinkedHashMap<>();
        Map<String, String> toModify = new LinkedHashMap<>();
        Map<String, String> toRemove = new LinkedHashMap<>();
        Map<String, String> checked = new LinkedHashMap<>();
        // True when the mandatory flag disagrees with the source's nullability, which forces every
        // matched column to be modified.
        boolean isModifyNullable = attribute.isMandatory() !=
                sourceJoinColumns.stream().anyMatch(sourceColumn -> !sourceColumn.isNullable());
        for (JoinColumn joinColumn : sourceJoinColumns) {
            String referencedName = joinColumn.getReferencedColumnName();
            String name = joinColumn.getName();
            // A source column whose referenced column is absent from the model is removed.
            if (!actualJoinColumns.containsValue(referencedName)) {
                toRemove.put(name, referencedName);
            } else {
                // Looks up the model's join column name by its referenced column. A match with
                // unchanged nullability is left as it is.
                if (Strings.nullToEmpty(HProjectUtils.getKeyFromValue(actualJoinColumns, referencedName)).equals(name)
                        && !isModifyNullable) {
                    checked.put(name, referencedName);
                } else {
                    toModify.put(name, referencedName);
                }
            }
        }

        // Model columns that are not seen in the source are created.
        for (String referencedColumnName : actualJoinColumns.values()) {
            if (!checked.containsValue(referencedColumnName) &&
                    !toModify.containsValue(referencedColumnName) &&
                    !toRemove.containsValue(referencedColumnName)) {
                toCreate.put(HProjectUtils.getKeyFromValue(actualJoinColumns, referencedColumnName),
                        referencedColumnName);
            }
        }

        if (!toRemove.isEmpty()) {
            // Nodes are found by their referenced column name and deleted.
            List<PsiAnnotation> joinColumnAnnotations = getJoinColumnNodes(annotation, toRemove.values());
            for (PsiAnnotation joinColumnAnn : joinColumnAnnotations) {
                joinColumnAnn.delete();
            }
        }

        // add join columns
        if (!toCreate.isEmpty()) {
            PsiArrayInitializerMemberValue arrayInitializer = null;
            PsiAnnotationMemberValue annValue = annotation.findAttributeValue("value");
            if (annValue instanceof PsiArrayInitializerMemberValue) {
                arrayInitializer = (PsiArrayInitializerMemberValue) annValue;
            }
            if (arrayInitializer != null) {
                // The children are captured once. Index 1 is the element right after the opening
                // brace of the array.
                final PsiElement[] children = arrayInitializer.getChildren();
                for (Map.Entry<String, String> e : toCreate.entrySet()) {
                    String joinColumnSource = annotationRenderer.render(JoinColumnsAnnotation.generateJoinColumnAnnotationModel(e.getKey(),
                            e.getValue(), attribute.isMandatory(), project, ModuleUtil.findModuleForPsiElement(annotation)));
                    PsiAnnotation createdAnn = elementFactory.createAnnotationFromText(joinColumnSource, annotation.getContext());

                    // The initializers are re-read each time, so each new JoinColumn goes after
                    // the previously added one.
                    final PsiAnnotationMemberValue[] initializers = arrayInitializer.getInitializers();
                    // With no existing entries the new annotation goes after the array's opening
                    // brace (children[1]).
                    PsiElement anchor = children.length > 1 ? children[1] : null;
                    arrayInitializer.addAfter(createdAnn, initializers.length > 0 ? initializers[initializers.length - 1] : anchor);
                }
            }
        }

        if (!toModify.isEmpty()) {
            List<PsiAnnotation> joinColumnAnnotations = getJoinColumnNodes(annotation, toModify.values());
            for (PsiAnnotation joinColumn : joinColumnAnnotations) {
                // The referenced column identifies the model entry whose name is written back.
                String referencedColumnName = AnnotationUtil.getStringAttributeValue(joinColumn, "referencedColumnName");
                // wrap quotes the name so it parses as a string literal.
                String newName = AnnotationHelper.wrap(HProjectUtils.getKeyFromValue(actualJoinColumns, referencedColumnName));
                joinColumn.setDeclaredAttributeValue(
                        "name",
                        elementFactory.createExpressionFromText(newName, joinColumn.getContext())
                );
                // A non-mandatory attribute gets null, which removes the nullable attribute.
                joinColumn.setDeclaredAttributeValue(
                        "nullable",
                        attribute.isMandatory() ?
                                elementFactory.createExpressionFromText("false", joinColumn.getContext()) : null
                );
            }
        }
    }

    /**
     * Selects the JoinColumn entries in the value array whose referencedColumnName is in the given
     * collection.
     */
    private List<PsiAnnotation> getJoinColumnNodes(PsiAnnotation annotation, Collection<String> referencedColumnNames) {
        LinkedList<PsiAnnotation> joinColumnNodes = new LinkedList<>();
        Collection<PsiAnnotation> joinColumns = StudioAnnotationUtil.getArrayValueAnnotations(annotation, "value",
                JpaAttributeAnnotation.JoinColumn.getFqn(project, ModuleUtil.findModuleForPsiElement(annotation)));
        for (PsiAnnotation joinColumnAnn : joinColumns) {
            String name = AnnotationUtil.getStringAttributeValue(joinColumnAnn, "referencedColumnName");
            if (referencedColumnNames.contains(name)) {
                joinColumnNodes.add(joinColumnAnn);
            }
        }
        return joinColumnNodes;
    }

    /**
     * Association overrides are kept only on embedded attributes that have association overrides
     * in the model. Otherwise the annotation is deleted.
     */
    private void modifyAssociationOverride(EntityAttribute attribute, PsiAnnotation annotation) {
        if (attribute.getMappingType() == EntityAttribute.MappingType.EMBEDDED &&
                !attribute.getAttributeOverrides(true).isEmpty()) {
            modifyAttributeOrAssociationOverrides(attribute, annotation, true);
        } else {
            annotation.delete();
        }
    }

    /**
     * Attribute overrides are kept only on embedded attributes that have attribute overrides in
     * the model. Otherwise the annotation is deleted.
     */
    private void modifyAttributeOverrides(EntityAttribute attribute, PsiAnnotation annotation) {
        if (attribute.getMappingType() == EntityAttribute.MappingType.EMBEDDED &&
                !attribute.getAttributeOverrides(false).isEmpty()) {
            modifyAttributeOrAssociationOverrides(attribute, annotation, false);
        } else {
            annotation.delete();
        }
    }

    /**
     * Diffs source overrides against the model by attribute name: removes missing ones, adds new
     * ones, and rewrites the column name on changed ones. Duplicate names in the model make toMap
     * throw.
     */
    private void modifyAttributeOrAssociationOverrides(EntityAttribute attribute, PsiAnnotation annotation, boolean isAssociation) {
        // Maps each overridden attribute name to its column name, as read from the source
        // annotation.
        Map<String, String> sourceOverrides = EntityUtil.getAttributeOverrides(annotation, isAssociation);
        Map<String, String> actualOverrides = attribute.getAttributeOverrides(isAssociation).stream()
                .collect(Collectors.toMap(a -> a.getName(), a -> a.getColumn()));
        Map<String, String> toCreate = new LinkedHashMap<>();
        Map<String, String> toRemove = new LinkedHashMap<>();
        Map<String, String> toModify = new LinkedHashMap<>();
        Map<String, String> checked = new LinkedHashMap<>();
        for (Map.Entry<String, String> e : sourceOverrides.entrySet()) {
            if (!actualOverrides.containsKey(e.getKey())) {
                toRemove.put(e.getKey(), e.getValue());
            } else if (!Strings.nullToEmpty(actualOverrides.get(e.getKey())).equals(e.getValue())) {
                toModify.put(e.getKey(), e.getValue());
            } else {
                checked.put(e.getKey(), e.getValue());
            }
        }

        // Model overrides that do not appear in the source are created.
        for (String attrName : actualOverrides.keySet()) {
            if (!checked.containsKey(attrName) &&
                    !toModify.containsKey(attrName) &&
                    !toRemove.containsKey(attrName)) {
                toCreate.put(attrName, actualOverrides.get(attrName));
            }
        }

        if (!toRemove.isEmpty()) {
            List<PsiAnnotation> attributeOverrideAnnotations = getAttributeOverrideNodes(annotation, toRemove.keySet(), isAssociation);
            for (PsiAnnotation attributeOverrideAnn : attributeOverrideAnnotations) {
                attributeOverrideAnn.delete();
            }
        }

        // add attribute overrides
        if (!toCreate.isEmpty()) {
            PsiArrayInitializerMemberValue arrayInitializer = null;
            PsiAnnotationMemberValue annValue = annotation.findAttributeValue("value");
            if (annValue instanceof PsiArrayInitializerMemberValue) {
                arrayInitializer = (PsiArrayInitializerMemberValue) annValue;
            }
            if (arrayInitializer != null) {
                Module module = ModuleUtil.findModuleForPsiElement(annotation);
                for (Map.Entry<String, String> e : toCreate.entrySet()) {
                    AnnotationModel model = isAssociation ? AssociationOverridesAnnotation.generateAssociationOverrideModel(e.getKey(), e.getValue(), project, module) :
                            AttributeOverridesAnnotation.generateAttributeOverrideModel(e.getKey(), e.getValue(), project, module);
                    PsiAnnotation createdAnn = elementFactory.createAnnotationFromText(annotationRenderer.render(model), annotation.getContext());
                    PsiAnnotationMemberValue[] initializers = arrayInitializer.getInitializers();
                    PsiElement anchor = initializers.length > 0 ?
                            initializers[initializers.length - 1] : arrayInitializer.getFirstChild();
                    arrayInitializer.addAfter(createdAnn, anchor);
                }
            }
        }


        if (!toModify.isEmpty()) {
            List<PsiAnnotation> attributeOverrideAnnotations = getAttributeOverrideNodes(annotation, toModify.keySet(), isAssociation);
            for (PsiAnnotation attributeOverrideAnn : attributeOverrideAnnotations) {
                // Association overrides carry their column in joinColumns, and attribute overrides
                // carry it in column.
                String columnIdent = isAssociation ? "joinColumns" : "column";
                PsiAnnotationMemberValue columnAnn = attributeOverrideAnn.findAttributeValue(columnIdent);
                // Entries whose column value is not a single annotation, such as an array or a
                // missing value, are skipped.
                if (!(columnAnn instanceof PsiAnnotation)) {
                    continue;
                }
                String name = AnnotationUtil.getStringAttributeValue(attributeOverrideAnn, "name");
                // The new column name is looked up by the override's own name attribute.
                String columnName = actualOverrides.get(name);
                ((PsiAnnotation) columnAnn).setDeclaredAttributeValue(
                        "name",
                        elementFactory.createExpressionFromText(AnnotationHelper.wrap(columnName), attributeOverrideAnn.getContext())
                );
            }
        }
    }

    private List<PsiAnnotation> getAttributeOverrideNodes(PsiAnnotation annotation, Set<String> names, boolean isAssociation) {
        LinkedList<PsiAnnotation> attributeOverrideNodes = new LinkedList<>();
        Module module = ModuleUtil.findModuleForPsiElement(annotation);
        // The nested annotation's FQN depends on the kind of override and the module's JPA
        // package.
        String annFqn = isAssociation ?
                JpaAttributeAnnotation.AssociationOverride.getFqn(project, module) :
                JpaAttributeAnnotation.AttributeOverride.getFqn(project, module);
        Collection<PsiAnnotation> overrides = StudioAnnotationUtil.getArrayValueAnnotations(annotation, "value", annFqn);
        for (PsiAnnotation overrideAnn : overrides) {
            String name = AnnotationUtil.getStringAttributeValue(overrideAnn, "name");
            if (names.contains(name)) {
                attributeOverrideNodes.add(overrideAnn);
            }
        }
        return attributeOverrideNodes;
    }

    private void processingModifyExistingAnnotations(Entity entity,
                                                     EntityAttribute attribute,
                                                     PsiAnnotation annotation,
                                                     String identifier,
                                                     List<PsiField> modifiedConstants) {
        // Looks up by simple class name; annotations not in the registry, or not modifiable, are
        // left as written.
        Annotation currAnnotation = getAttrAnnotations().get(identifier);
        if (currAnnotation == null || !currAnnotation.isModify()) {
            return;
        }
        // When isInsert is false, the annotation no longer applies to the attribute and is
        // removed.
        if (currAnnotation.isInsert(attribute, entity)) {
            // Existing parameters are captured as raw source text before the annotation can
            // change.
            LinkedHashMap<String, String> existingParams = getExistingParams(annotation);
            Module module = ModuleUtil.findModuleForPsiElement(annotation);
            AnnotationModel model = currAnnotation.generateModel(attribute, entity, project);
            // Existing constants are updated before new ones are created, so a changed literal is
            // written in place first.
            updateConstants(annotation, attribute, currAnnotation, modifiedConstants, model);
            createConstants(attribute, entity, model, PsiTreeUtil.getParentOfType(annotation, PsiClass.class));
            // Compares short-name renderings so that qualification differences alone do not
            // trigger a rewrite.
            LinkedHashMap<String, String> generateParams = getAnnotationParams(attribute, currAnnotation, shortNamesAnnotationRenderer, model);
            if (currAnnotation.isChangeParams(attribute, existingParams, generateParams, module)) {
                // The replacement is regenerated from fully qualified parameter text, including
                // the attribute's unknown parameters.
                String code = annotationRenderer.render(currAnnotation
                        .generateModel(attribute, entity, getAnnotationParams(attribute, currAnnotation, annotationRenderer, model),
                                project));
                PsiAnnotation newAnnotation = elementFactory.createAnnotationFromText(code, annotation.getContext());
                // replace returns the new element in the tree, and only that element is shortened.
                PsiElement updatedAnnotation = annotation.replace(newAnnotation);
                javaCodeStyleManager.shortenClassReferences(updatedAnnotation);
            }
        } else {
            annotation.delete();
        }
    }

    /**
     * Renders each model parameter to its value text and then adds the attribute's unknown
     * parameters. Unknown parameters overwrite generated entries with the same name.
     */
    private LinkedHashMap<String, String> getAnnotationParams(EntityAttribute attribute,
                                                              Annotation currAnnotation,
                                                              AnnotationRenderer annotationRenderer,
                                                              AnnotationModel model) {
        LinkedHashMap<String, String> result = new LinkedHashMap<>();
        for (Map.Entry<String, AnnotationParameter> parameterEntry : model.getParameters().entrySet()) {
            StringBuilder builder = new StringBuilder();
            // The last argument tells the renderer whether this is the sole parameter.
            annotationRenderer.renderParameter(builder, parameterEntry.getValue(), model.getParameters().size() == 1);
            result.put(parameterEntry.getKey(), builder.toString());
        }

        Map<String, String> unknownParams = attribute.getAnnotationUnknownParams(currAnnotation.getName());
        result.putAll(unknownParams);
        return result;
    }

    private void updateConstants(PsiAnnotation annotation, EntityAttribute attribute, Annotation currAnnotation,
                                 List<PsiField> modifiedConstants, AnnotationModel model) {
        if (currAnnotation instanceof AnnotationWithConstants) {
            AnnotationWithConstants annotationWithConstants = (AnnotationWithConstants) currAnnotation;
            // The annotated field, not the constant, is recorded in modifiedConstants, so each
            // annotated field updates its constants once per pass.
            PsiField field = PsiTreeUtil.getParentOfType(annotation, PsiField.class);
            model.getConstantsToUpdate().forEach(ctu -> {
                if (field != null && !modifiedConstants.contains(field)
                        && annotationWithConstants.isConstantValueChanged(ctu.getAttributeName(), attribute, field)) {
                    // The literal is looked up inside the constant's element. A constant
                    // initialized without a literal is left alone.
                    PsiLiteralExpressionImpl literalExpression = (PsiLiteralExpressionImpl)
                            PsiTreeUtil.getChildOfType(ctu.getConstantElement(), PsiLiteralExpressionImpl.class);
                    if (literalExpression != null) {
                        String newValue = annotationWithConstants.getConstantValue(ctu.getAttributeName(), attribute);
                        if (newValue != null) {
                            // Rewrites the constant's string literal in place instead of the
                            // annotation reference.
                            literalExpression.updateText("\"" + newValue + "\"");
                            modifiedConstants.add(field);
                        }
                    }
                }
            });
        }
    }

    private void createConstants(EntityAttribute attribute, Entity entity, AnnotationModel annotationModel, PsiClass entityClass) {
        // A null prefix marks a top-level annotation.
        createConstants(attribute, entity, annotationModel, entityClass, null);
    }

    /**
     * Replaces string parameters with references to generated constants: the simple name when the
     * constant lives in this class, otherwise the FQN. Nested models are recursed, and array
     * members are prefixed with the parameter name.
     */
    private void createConstants(EntityAttribute attribute, Entity entity,
                                 AnnotationModel annotationModel, PsiClass entityClass, String prefix) {
        if (!annotationModel.getConstantsToCreate().isEmpty()) {
            annotationModel.getConstantsToCreate().forEach(cta -> {
                String attributeName = cta.getAttributeName();
                // Only string parameters can be turned into constants. Other parameter kinds are
                // skipped.
                AnnotationParameter annotationParameter = annotationModel.getParameters().get(attributeName);
                if (annotationParameter instanceof StringParameter) {
                    String newValue = ((StringParameter) annotationParameter).getValue();
                    if (!((StringParameter) annotationParameter).getNeedWrap()) {
                        // Strips the surrounding quotes already present in an unwrapped value.
                        newValue = newValue.substring(1, newValue.length() - 1);
                    }
                    // For example, "a.b.Table" gives "Table". An array member under "joinColumns"
                    // gives "joinColumns_JoinColumn".
                    String annotationName = StringUtil.substringAfterLast(annotationModel.getFqn(), ".");
                    if (prefix != null) {
                        annotationName = prefix + "_" + annotationName;
                    }
                    // The constant writer may return null, and the literal parameter is then kept.
                    PsiField psiField = EntityConstantWriter.getInstance(project).
                            addAttributeConstant(annotationName, attributeName, attribute, newValue, entity);
                    if (psiField != null) {
                        PsiClass containingClass = psiField.getContainingClass();
                        if (containingClass != null) {
                            String name = containingClass.equals(entityClass) ?
                                    psiField.getName() : containingClass.getQualifiedName() + "." + psiField.getName();
                            // needWrap false emits the name without quotes, so it renders as a
                            // reference. A constant in another class is written as ClassFqn.NAME.
                            annotationModel.getParameters().put(attributeName, new StringParameter(name, false));
                        }
                    }
                }
            });
        }
        // Nested annotations are handled after this level's constants, so inner models get
        // constants of their own.
        for (Map.Entry<String, AnnotationParameter> entry : annotationModel.getParameters().entrySet()) {
            AnnotationParameter value = entry.getValue();
            if (value instanceof ArrayParameter) {
                StreamEx.of(((ArrayParameter) value).getValue())
                        .select(AnnotationModel.class)
                        .forEach(arrayParam -> createConstants(attribute, entity, arrayParam, entityClass, entry.getKey()));
            } else if (value instanceof AnnotationModel) {
                createConstants(attribute, entity, (AnnotationModel) value, entityClass);
            }
        }
    }

    private LinkedHashMap<String, String> getExistingParams(PsiAnnotation annotation) {
        LinkedHashMap<String, String> params = new LinkedHashMap<>();
        for (PsiNameValuePair valuePair : annotation.getParameterList().getAttributes()) {
            PsiAnnotationMemberValue value = valuePair.getValue();
            if (value != null) {
                // Values are stored as raw source text with quotes, for example name = "ORDERS" is
                // stored as "\"ORDERS\"".
                params.put(valuePair.getName(), value.getText());
            }
        }
        return params;
    }

    /**
     * A mandatory Boolean gets a false initializer if it has none. A generic initializer is
     * removed when the attribute is no longer a collection, and a leftover initializer is removed
     * when the type changes away from Boolean.
     */
    private void modifyValue(EntityAttribute attribute, String oldSimpleType, PsiField field) {
        Datatype type = attribute.getType();
        if (type == Datatypes.BasicDatatype.Boolean && attribute.isMandatory()) {
            // Without override an existing initializer is kept, so a custom default value is not
            // replaced.
            insertAttributeValue("false", field);
        } else {
            // Only attributes with no collection type FQN lose a leftover generic initializer.
            if (attribute.getCollectionTypeFqn() == null) {
                checkOldCollectionType(field);
            }
            // The old canonical type text, captured before the type change, is compared with the
            // Boolean FQN.
            if (type != Datatypes.BasicDatatype.Boolean && Datatypes.BasicDatatype.Boolean.getFqn().equals(oldSimpleType)) {
                removeAttributeValue(field);
            }
        }
    }

    private void checkOldCollectionType(PsiField field) {
        PsiExpression initializer = field.getInitializer();
        if (initializer != null) {
            PsiType type = initializer.getType();
            // An initializer whose type has generic arguments, such as new
            // java.util.ArrayList<a.b.Order>(), is treated as a collection initializer.
            if (type != null && type.getCanonicalText().contains("<")) {
                removeAttributeValue(field);
            }
        }
    }

    private void removeAttributeValue(PsiField field) {
        PsiExpression initializer = field.getInitializer();
        if (initializer != null) {
            field.setInitializer(null);
        }
    }

    private void insertCollectionValue(Datatypes.CollectionDatatype datatype, PsiField psiField) {
        // true replaces any current initializer with the collection's default instance.
        insertAttributeValue(getCollectionInitializer(datatype), psiField, true);
    }

    /**
     * Unlisted collection types yield just "new ", which does not parse.
     */
    private String getCollectionInitializer(Datatypes.CollectionDatatype datatype) {
        String value = "new ";
        if (datatype == Datatypes.CollectionDatatype.Iterable || datatype == Datatypes.CollectionDatatype.Collection
                || datatype == Datatypes.CollectionDatatype.List) {
            value += "java.util.ArrayList<>()";
        } else if (datatype == Datatypes.CollectionDatatype.Set || datatype == Datatypes.CollectionDatatype.LinkedHashSet) {
            value += "java.util.LinkedHashSet<>()";
        } else if (datatype == Datatypes.CollectionDatatype.Map) {
            value += "java.util.HashMap<>()";
        }
        return value;
    }

    private void insertAttributeValue(String value, PsiField field) {
        insertAttributeValue(value, field, false);
    }

    private void insertAttributeValue(String value, PsiField field, Boolean override) {
        if (!Strings.isNullOrEmpty(value)) {
            PsiExpression initializer = field.getInitializer();
            if (initializer == null || override) {
                // Parsed with no context, so the value text must be a self-contained expression
                // such as "false".
                PsiExpression expressionFromText = elementFactory.createExpressionFromText(value, null);
                field.setInitializer(expressionFromText);
            }
        }
    }

    private LinkedHashMap<EntityAttribute, PsiField> getExistingFields(List<EntityAttribute> entityAttributes, PsiClass entityClass) {
        PsiField[] fields = entityClass.getFields();
        LinkedHashMap<EntityAttribute, PsiField> fieldMap = new LinkedHashMap<>(fields.length);
        // Scans fields last to first; each attribute maps to the field whose name matches.
        for (int i = fields.length - 1; i >= 0; i--) {
            PsiField field = fields[i];

            String fieldName = field.getName();
            if (!StringUtils.isBlank(fieldName)) {
                // Maps the first attribute whose name equals the field's name. Fields with no
                // matching attribute are not in the map.
                StreamEx.of(entityAttributes)
                        .findFirst(a -> a.getName().equals(fieldName))
                        .ifPresent(attr -> fieldMap.put(attr, field));
            }
        }
        return fieldMap;
    }

    private void deleteUnusedFields(Entity entity, PsiClass entityClass) {
        for (PsiField field : entityClass.getFields()) {
            // Static, final, transient and @Transient-only fields are kept whatever the model
            // says.
            if (!shouldNotBeDeleted(field, entity)) {
                removeFieldAndRelatedMethods(entity, entityClass, field);
            }
        }
    }

    private void removeFieldAndRelatedMethods(Entity entity, PsiClass entityClass, PsiField field) {
        String fieldName = field.getName();
        if (StringUtils.isBlank(fieldName)) {
            return;
        }
        // Fields with a matching attribute name survive, so renamed attributes are handled later
        // by modifyAttribute rather than by deletion here.
        if (!entity.hasAttribute(fieldName)) {
            StudioPropertyUtil.removeGetterMethods(entityClass, fieldName);
            StudioPropertyUtil.removeSetterMethods(entityClass, fieldName);
            // The accessors named after the field go with it.
            field.delete();
        }
    }

    protected boolean shouldNotBeDeleted(PsiField field, Entity entity) {
        PsiAnnotation[] annotations = field.getAnnotations();
        // A field is kept when its only annotation is @Transient. A field with @Transient and also
        // @Column is not protected by that rule.
        return isStatic(field) || isFinal(field) || isTransient(field)
                || (annotations.length == 1 && EntityUtil.hasAnnotation(field,
                JpaAttributeAnnotation.Transient.getFqn(project, ModuleUtil.findModuleForPsiElement(field)))
        );
    }

    private static boolean isStatic(PsiField field) {
        return field.hasModifierProperty("static");
    }

    private static boolean isFinal(PsiField field) {
        return field.hasModifierProperty("final");
    }

    private static boolean isTransient(PsiField field) {
        return field.hasModifierProperty("transient");
    }

    protected void entityAnnotationsToPsi(Entity entity, PsiClass psiClass, @NotNull PsiModifierList modifierList) {
        Module module = ModuleUtil.findModuleForPsiElement(psiClass);
        // Shared by the @Entity and @Table checks, so a constant referenced by both names is
        // rewritten only once.
        List<PsiField> modifiedConstants = new ArrayList<>();
        checkEntityAnnotation(entity, psiClass, modifiedConstants);
        checkMappedSuperclassAnnotation(entity, psiClass, module);
        checkImmutableAnnotation(entity, psiClass);
        checkTableAnnotation(entity, psiClass, modifiedConstants);
        checkTypeDefAnnotation(entity, psiClass);

        checkDiscriminatorAnnotation(entity, psiClass, modifierList, module);
        checkEmbeddableAnnotation(entity, psiClass, modifierList, module);

        // Inheritance, discriminator column and primary-key join column annotations are collected
        // first and added together.
        checkInheritanceAnnotations(entity, psiClass);
        checkAttributeOverrideAnnotation(entity, psiClass, module);

        checkNamedQueriesAnnotation(entity, psiClass, module);

        // Reads the model's sequence generator, where null removes an existing @SequenceGenerator.
        updateSequenceGeneratorAnnotation(entity.getSequenceGenerator(), psiClass, module);
        checkHibernateEnversAuditedAnnotation(entity, psiClass);
        addCommentAnnotation(entity, psiClass);

        // @BatchSize is handled last and only added in Hibernate projects.
        checkBatchSizeAnnotation(entity, psiClass);
    }

    @Override
    public void setAttributeLength(@NotNull PsiMember member, @Nullable String length) {
        // A member without a modifier list cannot carry annotations, so it is left unchanged.
        PsiModifierList modifierList = member.getModifierList();
        if (modifierList == null) return;
        Module module = ModuleUtil.findModuleForPsiElement(member);
        PsiAnnotation columnAnnotation = AnnotationUtil.findAnnotation(member, JpaAttributeAnnotation.Column.getFqn(project, module));
        PsiAnnotation lobAnnotation = AnnotationUtil.findAnnotation(member, JpaAttributeAnnotation.Lob.getFqn(project, module));
        // An empty length means an unbounded column, so length is cleared and @Lob is added; a
        // length replaces @Lob.
        if (StringUtil.isEmpty(length)) {
            if (columnAnnotation != null) {
                // setAnnotationValue with null removes the length attribute.
                setAnnotationValue(columnAnnotation, "length", null);
            }
            if (lobAnnotation == null) {
                // The new @Lob is added at the start of the modifier list.
                addAnnotation(modifierList, JpaAttributeAnnotation.Lob.getFqn(project, module));
            }
        } else {
            if (lobAnnotation != null) {
                lobAnnotation.delete();
            }
            if (columnAnnotation == null) {
                // A missing @Column is created before the length is written into it.
                columnAnnotation = addAnnotation(modifierList, JpaAttributeAnnotation.Column.getFqn(project, module));
            }
            // The length is written as raw expression text, for example "255".
            setAnnotationValue(columnAnnotation, "length", length);
        }
    }

    protected void checkAttributeOverrideAnnotation(Entity entity, PsiClass entityClass, Module module) {
        // Runs only when the model has overrides. An existing @AttributeOverrides container is
        // left as it is.
        if (entity.getAttributeOverrides().isEmpty()) {
            return;
        }
        PsiAnnotation ann = AnnotationUtil.findAnnotation(entityClass, JpaAttributeAnnotation.AttributeOverrides.getFqn(project, module));
        if (ann == null) {
            // Loose @AttributeOverride annotations are dropped, since the generated container
            // holds all of the model's overrides.
            List<PsiAnnotation> annotations = Arrays.asList(AnnotationUtil.findAnnotations(entityClass,
                    Collections.singleton(JpaAttributeAnnotation.AttributeOverride.getFqn(project, module))));
            annotations.forEach(PsiElement::delete);
            ann = elementFactory.createAnnotationFromText(generateAttributeOverridesAnnotation(entity, module),
                    entityClass.getContext());
            addAnnotation(entityClass, ann);
        }
    }

    private String generateAttributeOverridesAnnotation(Entity entity, Module module) {
        List<AnnotationModel> overrides = new ArrayList<>();
        for (AttributeOverride attributeOverride : entity.getAttributeOverrides()) {
            AnnotationModel annotationModel = AttributeOverridesAnnotation.generateAttributeOverrideModel(attributeOverride, project, module);
            overrides.add(annotationModel);
        }
        AnnotationModel model = AnnotationModel.builder(JpaAttributeAnnotation.AttributeOverrides.getFqn(project, module))
                .add("value", new ArrayParameter(overrides).multiline())
                .build();
        return annotationRenderer.render(model);
    }

    protected void checkInheritanceAnnotations(Entity entity, PsiClass entityClass) {
        Set<String> annotations = new HashSet<>();
        checkInheritanceAnnotation(entity, entityClass, annotations);
        checkDiscriminatorColumnAnnotation(entity, entityClass, annotations);
        checkPrimaryKeyAnnotation(entity, entityClass, annotations);

        // The texts are held in a HashSet, so the order in which new annotations are added is not
        // fixed.
        for (String annotation : annotations) {
            PsiAnnotation cratedAnn = elementFactory.createAnnotationFromText(annotation, entityClass.getContext());
            // Each class annotation is shortened into imports right after it is added.
            javaCodeStyleManager.shortenClassReferences(addAnnotation(entityClass, cratedAnn));
        }
    }

    private void checkPrimaryKeyAnnotation(Entity entity, PsiClass entityClass, Set<String> annotations) {
        final Project project = entityClass.getProject();
        Module module = ModuleUtil.findModuleForPsiElement(entityClass);
        PsiAnnotation primaryKeyAnn = AnnotationUtil.findAnnotation(entityClass,
                JpaEntityAnnotation.PrimaryKeyJoinColumn.getFqn(project, module));
        if (primaryKeyAnn != null) {
            // unused stays true when all three values are empty, and the annotation is then
            // deleted.
            boolean unused = true;
            if (!Strings.isNullOrEmpty(entity.getPrimaryKeyJoinColumnName())) {
                unused = false;
                setAnnotationStringValue(primaryKeyAnn, "name", entity.getPrimaryKeyJoinColumnName());
            } else {
                primaryKeyAnn.setDeclaredAttributeValue("name", null);
            }
            if (!Strings.isNullOrEmpty(entity.getPrimaryKeyReferencedColumnName())) {
                unused = false;
                setAnnotationStringValue(primaryKeyAnn, "referencedColumnName", entity.getPrimaryKeyReferencedColumnName());
            } else {
                primaryKeyAnn.setDeclaredAttributeValue("referencedColumnName", null);
            }
            if (!Strings.isNullOrEmpty(entity.getPrimaryKeyColumnDefinition())) {
                unused = false;
                setAnnotationStringValue(primaryKeyAnn, "columnDefinition", entity.getPrimaryKeyColumnDefinition());
            } else {
                primaryKeyAnn.setDeclaredAttributeValue("columnDefinition", null);
            }
            if (unused) {
                primaryKeyAnn.delete();
            }

        } else {
            // A new annotation gets only name and referencedColumnName, as alternating items such
            // as ["name", "\"PERSON_ID\""].
            List<String> params = new LinkedList<>();
            if (!Strings.isNullOrEmpty(entity.getPrimaryKeyJoinColumnName())) {
                params.add("name");
                params.add("\"" + entity.getPrimaryKeyJoinColumnName() + "\"");
            }
            if (!Strings.isNullOrEmpty(entity.getPrimaryKeyReferencedColumnName())) {
                params.add("referencedColumnName");
                params.add("\"" + entity.getPrimaryKeyReferencedColumnName() + "\"");
            }

            if (!params.isEmpty()) {
                // formatAnnotation receives the FQN followed by the name/value pairs.
                annotations.add(AnnotationHelper.formatAnnotation(JpaEntityAnnotation.PrimaryKeyJoinColumn.getFqn(project, module),
                        params.toArray()));
            }
        }
    }

    protected void checkDiscriminatorColumnAnnotation(Entity entity, PsiClass entityClass, Set<String> annotations) {
        Module module = ModuleUtil.findModuleForPsiElement(entityClass);
        PsiAnnotation discColumnAnn = AnnotationUtil.findAnnotation(entityClass,
                JpaEntityAnnotation.DiscriminatorColumn.getFqn(project, module));
        String discriminatorColumnName = entity.getDiscriminatorColumnName();
        Entity.DiscriminatorType discriminatorType = entity.getDiscriminatorType();
        String discriminatorLength = entity.getDiscriminatorLength();
        if (discColumnAnn != null) {
            boolean unused = true;
            // "DTYPE" and length "31" are the JPA defaults, so they are omitted; when everything
            // is default, the annotation is deleted.
            if (!Strings.isNullOrEmpty(discriminatorColumnName) && !discriminatorColumnName.equals("DTYPE")) {
                unused = false;
                setAnnotationStringValue(discColumnAnn, "name", discriminatorColumnName);
            } else {
                discColumnAnn.setDeclaredAttributeValue("name", null);
            }
            // A length other than "31" keeps the annotation even when the other values are
            // defaults.
            if (!discriminatorLength.equals("31")) {
                unused = false;
            }
            if (discriminatorType != null) {
                if (discriminatorType != Entity.DiscriminatorType.getDefault()) {
                    unused = false;
                    setAnnotationValue(discColumnAnn, "discriminatorType",
                            JpaEnum.DiscriminatorType.getEnumEntryFqn(project, module, discriminatorType.toString()),
                            true);
                } else {
                    // The default type removes the declared discriminatorType.
                    setAnnotationValue(discColumnAnn, "discriminatorType", null, true);
                }
            } else if (!unused) {
                setAnnotationValue(discColumnAnn, "discriminatorType", null, true);
            }
            if (unused) {
                discColumnAnn.delete();

            } else if (!"31".equals(discriminatorLength)) {
                // The length is written as a bare number only when the annotation is kept.
                setAnnotationValue(discColumnAnn, "length", discriminatorLength);
            } else {
                discColumnAnn.setDeclaredAttributeValue("length", null);
            }

        } else {
            List<String> params = new LinkedList<>();
            if (!Strings.isNullOrEmpty(discriminatorColumnName) && !discriminatorColumnName.equals("DTYPE")) {
                params.add("name");
                params.add("\"" + discriminatorColumnName + "\"");
            }

            // STRING is left out of a new annotation because it is the JPA default.
            if (discriminatorType != null && discriminatorType != Entity.DiscriminatorType.STRING) {
                params.add("discriminatorType");
                params.add(JpaEnum.DiscriminatorType.getEnumEntryFqn(project, module, entity.getDiscriminatorType().toString()));
            }
            if (!discriminatorLength.equals("31")) {
                params.add("length");
                // The length is added as a raw number, for example "50".
                params.add(discriminatorLength);
            }

            if (!params.isEmpty()) {
                annotations.add(AnnotationHelper.formatAnnotation(JpaEntityAnnotation.DiscriminatorColumn.getFqn(project, module),
                        params.toArray()));
            }
        }
    }

    private void checkInheritanceAnnotation(Entity entity, PsiClass entityClass, Set<String> annotations) {
        Module module = ModuleUtil.findModuleForPsiElement(entityClass);
        PsiAnnotation inheritanceAnn = AnnotationUtil.findAnnotation(entityClass, JpaEntityAnnotation.Inheritance.getFqn(project, module));
        if (inheritanceAnn != null) {
            if (entity.getInheritanceType() != null) {
                // The strategy is written as the FQN of the InheritanceType enum entry for the
                // module's JPA package.
                setAnnotationValue(inheritanceAnn, "strategy", JpaEnum.InheritanceType.getEnumEntryFqn(project, module,
                        entity.getInheritanceType().name()));
            } else {
                inheritanceAnn.delete();
            }
        } else if (entity.getInheritanceType() != null) {
            // Adds @Inheritance with strategy when the class lacks it and the model has a type.
            annotations.add(AnnotationHelper.formatAnnotation(JpaEntityAnnotation.Inheritance.getFqn(project, module), "strategy", JpaEnum.InheritanceType.getEnumEntryFqn(project, module,
                    entity.getInheritanceType().name())));
        }
    }

    protected boolean checkAttributeConstant(PsiAnnotation annotation, String attributeName) {
        PsiAnnotationMemberValue attributeValue = annotation.findAttributeValue(attributeName);
        return checkAttributeConstant(attributeValue);
    }

    /**
     * A reference that resolves to a String-typed field counts as a constant. Literals and
     * unresolved references do not.
     */
    protected boolean checkAttributeConstant(PsiAnnotationMemberValue attributeValue) {
        if (attributeValue instanceof PsiReferenceExpression) {
            PsiElement psiElement = ((PsiReferenceExpression) attributeValue).resolve();
            if (psiElement instanceof PsiField && ((PsiField) psiElement).getType().equalsToText(String.class.getName())) {
                return true;
            }
        }
        return false;
    }

    protected void setAttributeConstantValue(PsiAnnotationMemberValue attributeValue, String text, List<PsiField> modifiedConstants) {
        // Only reference values whose current string differs from text are rewritten.
        if (attributeValue != null && text != null && attributeValue instanceof PsiReferenceExpression
                && !text.equals(AnnotationUtil.getStringAttributeValue(attributeValue))) {
            PsiElement field = ((PsiReferenceExpression) attributeValue).resolve();
            // Each constant field is rewritten once per pass and only when its file is writable,
            // so library constants are skipped.
            if (field instanceof PsiField && !modifiedConstants.contains(field) && field.getContainingFile().isWritable()) {
                modifiedConstants.add((PsiField) field);
                PsiLiteralExpressionImpl literalExpression = (PsiLiteralExpressionImpl)
                        PsiTreeUtil.getChildOfType(field, PsiLiteralExpressionImpl.class);
                if (literalExpression != null) {
                    // The constant's literal is replaced with the text in double quotes.
                    literalExpression.updateText("\"" + text + "\"");
                }
            }
        }
    }

    /**
     * A reference value rewrites the constant it refers to. Anything else gets a quoted literal.
     */
    protected void setAnnotationParameterValue(PsiAnnotation annotation, String attributeName, String text, List<PsiField> modifiedConstants) {
        PsiAnnotationMemberValue attributeValue = annotation.findAttributeValue(attributeName);
        if (attributeValue instanceof PsiReferenceExpression) {
            setAttributeConstantValue(attributeValue, text, modifiedConstants);
        } else {
            annotation.setDeclaredAttributeValue(attributeName,
                    elementFactory.createExpressionFromText(AnnotationHelper.wrap(text), annotation.getContext()));
        }
    }

    protected void checkEmbeddableAnnotation(Entity entity, PsiClass entityClass, PsiModifierList entityModifierList, Module module) {
        PsiAnnotation embeddAnn = AnnotationUtil.findAnnotation(entityClass, JpaEntityAnnotation.Embeddable.getFqn(project, module));
        if (embeddAnn == null) {
            if (!entity.isEmbeddable()) {
                return;
            }
            // The new @Embeddable is added at the start of the modifier list, then shortened.
            javaCodeStyleManager.shortenClassReferences(addAnnotation(entityModifierList, JpaEntityAnnotation.Embeddable.getFqn(project, module)));
        } else if (!entity.isEmbeddable()) {
            embeddAnn.delete();
        }
    }

    protected void checkDiscriminatorAnnotation(Entity entity, PsiClass entityClass, PsiModifierList modifierList, Module module) {
        PsiAnnotation discriminatorValueAnn = AnnotationUtil.findAnnotation(entityClass, JpaEntityAnnotation.DiscriminatorValue.getFqn(project, module));
        if (discriminatorValueAnn == null) {
            if (Strings.isNullOrEmpty(entity.getDiscriminator())) {
                return;
            }
            // For example, discriminator "A" gives @<DiscriminatorValue FQN>("A").
            discriminatorValueAnn = elementFactory.createAnnotationFromText
                    (String.format("@%s(\"%s\")\n", JpaEntityAnnotation.DiscriminatorValue.getFqn(project, module),
                            entity.getDiscriminator()), entityClass.getContext());
            PsiElement addedAnnotation = addAnnotation(modifierList, discriminatorValueAnn, false);
            javaCodeStyleManager.shortenClassReferences(addedAnnotation);
        } else if (Strings.isNullOrEmpty(entity.getDiscriminator())) {
            discriminatorValueAnn.delete();
        } else {
            // An existing value is updated in place, and nothing is written when it is unchanged.
            setAnnotationStringValue(discriminatorValueAnn, "value", entity.getDiscriminator());
        }
    }

    private void checkNamedQueriesAnnotation(Entity entity, PsiClass entityClass, Module module) {
        PsiModifierList modifierList = entityClass.getModifierList();
        if (modifierList == null) {
            return;
        }
        // The queries currently declared in the source are compared by name with the model's
        // queries.
        List<NamedQuery> prevQueries = EntityUtil.getNamedQueries(entityClass);
        List<NamedQuery> currQueries = entity.getNamedQueries();

        // Only queries whose name is new trigger a rewrite; edits to existing queries are not
        // detected here.
        List<NamedQuery> newQueries = StreamEx.of(currQueries).filter(currNq -> prevQueries.stream().noneMatch(prevNq -> Objects.equals(prevNq.getName(), currNq.getName()))).toList();
        if (newQueries.isEmpty()) {
            return;
        }

        // Loose @NamedQuery annotations are carried into @NamedQueries and then removed.
        List<PsiAnnotation> standaloneQueries = new ArrayList<>(AnnotationUtil.findAllAnnotations(entityClass,
                Collections.singletonList(JpaEntityAnnotation.NamedQuery.getFqn(project, module)), false));

        PsiAnnotation namedQueriesAnn = AnnotationUtil.findAnnotation(entityClass, JpaEntityAnnotation.NamedQueries.getFqn(project, module));
        if (namedQueriesAnn == null) {
            namedQueriesAnn = createNamedQueriesAnn(entityClass, newQueries, standaloneQueries);
            // The loose annotations are deleted only after their text has been copied into the
            // generated container.
            standaloneQueries.forEach(PsiElement::delete);
            PsiElement addedAnnotation = addAnnotation(entityClass, namedQueriesAnn);
            javaCodeStyleManager.shortenClassReferences(addedAnnotation);
        } else {
            // Entries from the existing container and the loose ones together feed the generated
            // text.
            List<PsiAnnotation> namedQueryAnnotations = new ArrayList<>(StudioAnnotationUtil.getArrayValueAnnotations(namedQueriesAnn, "value"));
            namedQueryAnnotations.addAll(standaloneQueries);
            PsiAnnotation generatedAnn = createNamedQueriesAnn(entityClass, newQueries, namedQueryAnnotations);
            standaloneQueries.forEach(PsiElement::delete);
            // The annotation is replaced only when the text differs beyond whitespace, so an
            // unchanged container causes no edit.
            if (!ComparisonUtil.isEquals(namedQueriesAnn.getText(), generatedAnn.getText(), ComparisonPolicy.IGNORE_WHITESPACES)) {
                PsiElement replacedAnnotation = namedQueriesAnn.replace(generatedAnn);
                javaCodeStyleManager.shortenClassReferences(replacedAnnotation);
            }
        }
    }

    private PsiAnnotation createNamedQueriesAnn(PsiClass entityClass, List<NamedQuery> newQueries, Collection<PsiAnnotation> existNamedQueryAnnotations) {
        // The existing annotation texts are passed through as they are, so queries already in the
        // source stay as written.
        String queriesString = EntityWriterUtils.convertNamedQueries(entityClass.getProject(), ModuleUtil.findModuleForPsiElement(entityClass), newQueries,
                StreamEx.of(existNamedQueryAnnotations).map(PsiElement::getText).toList(), Annotation.GenerationStrategy.JAVA);
        return elementFactory.createAnnotationFromText(String.format("@%s(%s)\n",
                JpaEntityAnnotation.NamedQueries.getFqn(project, ModuleUtil.findModuleForPsiElement(entityClass)), queriesString), entityClass.getContext());
    }

    protected void checkTableAnnotation(Entity entity, PsiClass entityClass, List<PsiField> modifiedConstants) {
        PsiModifierList modifierList = entityClass.getModifierList();
        if (modifierList == null) {
            return;
        }
        // Only a new EntityModel may keep @Table with default values. Existing entities drop an
        // annotation that adds nothing.
        boolean isNew = entity instanceof EntityModel && ((EntityModel) entity).isNew();
        PsiAnnotation tableAnn = AnnotationUtil.findAnnotation(entityClass, JpaEntityAnnotation.Table.getFqn(project, ModuleUtil.findModuleForPsiElement(entityClass)));
        // The table name as parsed from the source, used to decide whether a name is needed.
        String table = EntityPsi.getInstance(entityClass).getTable();
        // @Table is removed for mapped superclasses, embeddables, and single-table subclasses (a
        // null inheritance type means single table). It is also removed for an existing entity
        // with no name, schema, catalog, index or constraint beyond the default.
        boolean delete = entity.isMappedSuperclass() || entity.isEmbeddable()
                || (entity.getParent() != null && entity.getParent().isPersistentEntity()
                && Arrays.asList(Entity.InheritanceType.SINGLE_TABLE, null).contains(entity.getParent().getInheritanceType()))
                || (!isNew && entity.getIndexes().isEmpty() && entity.getUniqueConstraints().isEmpty()
                && Strings.isNullOrEmpty(entity.getCatalog()) && Strings.isNullOrEmpty(entity.getSchema())
                && ((tableAnn == null && (Objects.equals(table, entity.getTable()) || Objects.equals(entity.getName(), entity.getTable())))
                || Strings.isNullOrEmpty(entity.getTable())));
        if (tableAnn == null) {
            if (delete) {
                return;
            }
            // A missing annotation is generated from the model alone, with no constant reference
            // to keep.
            tableAnn = createTableAnnotation(entity, entityClass, null, modifiedConstants);
            PsiElement addedAnnotation = addAnnotation(modifierList, tableAnn, false);
            javaCodeStyleManager.shortenClassReferences(addedAnnotation);
        } else {
            if (delete) {
                tableAnn.delete();
            } else {
                // Passing tableAnn lets the generated name keep a constant reference that the
                // source already uses.
                PsiAnnotation generated = createTableAnnotation(entity, entityClass, tableAnn, modifiedConstants);
                if (!ComparisonUtil.isEquals(tableAnn.getText(), generated.getText(), ComparisonPolicy.IGNORE_WHITESPACES)) {
                    PsiElement replacedAnnotation = tableAnn.replace(generated);
                    javaCodeStyleManager.shortenClassReferences(replacedAnnotation);
                }
            }
        }
    }

    protected void checkTypeDefAnnotation(Entity entity, PsiClass entityClass) {
        PsiModifierList modifierList = entityClass.getModifierList();
        if (modifierList == null) {
            return;
        }

        // The Hibernate TypeDef annotations are found by fixed FQNs, with no module lookup.
        PsiAnnotation typeDefs = AnnotationUtil.findAnnotation(entityClass, "org.hibernate.annotations.TypeDefs");
        List<PsiAnnotation> typeDefAnnotations = Arrays.asList(AnnotationUtil.findAnnotations(entityClass, Collections.singleton("org.hibernate.annotations.TypeDef")));
        List<HibernateCustomTypeModel> hibernateTypes = entity.getHibernateTypes();
        if (typeDefs == null && typeDefAnnotations.isEmpty()) {
            if (hibernateTypes.isEmpty()) {
                return;
            }
            typeDefs = createTypeDefAnnotation(entity, entityClass);
            if (typeDefs != null) {
                PsiElement addedAnnotation = addAnnotation(modifierList, typeDefs, false);
                javaCodeStyleManager.shortenClassReferences(addedAnnotation);
            }
        } else if (hibernateTypes.isEmpty()) {
            if (typeDefs != null) {
                typeDefs.delete();
            }
            typeDefAnnotations.forEach(PsiElement::delete);
        } else {
            PsiAnnotation generated = createTypeDefAnnotation(entity, entityClass);
            // The generated text is compared with the first loose @TypeDef, or with the container
            // when there is none.
            PsiAnnotation annotation = typeDefAnnotations.isEmpty() ? typeDefs : typeDefAnnotations.get(0);
            if (generated != null && !ComparisonUtil.isEquals(annotation.getText(), generated.getText(), ComparisonPolicy.IGNORE_WHITESPACES)) {
                // Every old definition is removed before the generated one is added, so the
                // model's types replace them as a whole.
                typeDefAnnotations.forEach(PsiElement::delete);
                if (typeDefs != null) {
                    typeDefs.delete();
                }
                javaCodeStyleManager.shortenClassReferences(addAnnotation(modifierList, generated, false));
            }
        }
    }

    protected PsiAnnotation createTableAnnotation(@NotNull Entity entity, @NotNull PsiClass entityClass,
                                                  @Nullable PsiAnnotation tableAnn,
                                                  List<PsiField> modifiedConstants) {
        String indexesString = "";
        String uniqueConstraintsString = "";
        String schemaString = "";
        String catalogString = "";
        String nameString = "";

        // needComma records whether an earlier parameter was written, so each later one gets a
        // comma before it.
        boolean needComma = false;
        String table = EntityPsi.getInstance(entityClass).getTable();
        if (entity.getTable() != null) {
            // Skips the name only when the parsed table, the model table and the entity name are
            // all equal.
            if (table == null || !table.equals(entity.getTable()) || !table.equals(entity.getName())) {
                needComma = true;
                if (tableAnn != null && checkAttributeConstant(tableAnn, "name")) {
                    PsiAnnotationMemberValue attributeValue = tableAnn.findAttributeValue("name");
                    if (attributeValue != null) {
                        setAttributeConstantValue(attributeValue, entity.getTable(), modifiedConstants);
                        // Keeps the constant reference rather than inlining the value.
                        nameString = "name =  " + attributeValue.getText();
                    }
                } else {
                    nameString = "name = \"" + entity.getTable() + "\"";
                }
            }
        }
        if (!StringUtils.isBlank(entity.getSchema())) {
            if (needComma) {
                schemaString += ",";
            }
            schemaString += " schema = \"" + entity.getSchema() + "\"";
            needComma = true;
        }
        if (!StringUtils.isBlank(entity.getCatalog())) {
            if (needComma) {
                catalogString += ",";
            }
            catalogString += " catalog = \"" + entity.getCatalog() + "\"";
            needComma = true;
        }

        if (!entity.getIndexes().isEmpty()) {
            if (needComma) {
                indexesString += ",";
            }
            indexesString += " indexes = " + EntityWriterUtils.convertIndex(entity.getIndexes(), Annotation.GenerationStrategy.JAVA, project);
            needComma = true;
        }

        if (!entity.getUniqueConstraints().isEmpty()) {
            if (needComma) {
                uniqueConstraintsString += ",";
            }
            // uniqueConstraints is the last parameter, so needComma is not updated after it.
            uniqueConstraintsString += " uniqueConstraints = " + EntityWriterUtils.convertUniqueConstraint(entity.getUniqueConstraints(), Annotation.GenerationStrategy.JAVA, project);
        }
        return elementFactory.createAnnotationFromText(String.format("@%s(%s%s%s%s%s)\n",
                JpaEntityAnnotation.Table.getFqn(project, ModuleUtil.findModuleForPsiElement(entityClass)),
                nameString, schemaString, catalogString, indexesString, uniqueConstraintsString), entityClass.getContext());

    }

    private PsiAnnotation createTypeDefAnnotation(@NotNull Entity entity, @NotNull PsiClass entityClass) {
        List<HibernateCustomTypeModel> hibernateTypes = entity.getHibernateTypes();
        if (hibernateTypes.size() == 0) {
            return null;
        }
        // Each type renders its own @TypeDef text, and the texts are joined with a comma and a
        // newline for the container form.
        String typesStr = StreamEx.of(hibernateTypes).map(HibernateCustomTypeModel::toAnnotation).joining(",\n");
        String annotationString;
        // One type is emitted as a bare @TypeDef; two or more are wrapped in @TypeDefs.
        if (hibernateTypes.size() > 1) {
            annotationString = String.format("@org.hibernate.annotations.TypeDefs({\n%s\n})\n", typesStr);
        } else {
            annotationString = hibernateTypes.get(0).toAnnotation();
        }

        return elementFactory.createAnnotationFromText(annotationString, entityClass.getContext());
    }

    protected void checkMappedSuperclassAnnotation(Entity entity, PsiClass entityClass, Module module) {
        PsiAnnotation mappedSuperClassAnnotation = AnnotationUtil.findAnnotation(entityClass,
                JpaEntityAnnotation.MappedSuperclass.getFqn(project, module));
        if (mappedSuperClassAnnotation == null) {
            if (!entity.isMappedSuperclass()) {
                return;
            }
            PsiModifierList modifierList = entityClass.getModifierList();
            if (modifierList == null) {
                return;
            }
            // The new annotation goes at the start of the modifier list.
            addAnnotation(modifierList, JpaEntityAnnotation.MappedSuperclass.getFqn(project, module));
        } else if (!entity.isMappedSuperclass()) {
            mappedSuperClassAnnotation.delete();
        }
    }

    private void checkImmutableAnnotation(Entity entity, PsiClass entityClass) {
        PsiAnnotation immutableAnnotation = AnnotationUtil
                .findAnnotation(entityClass, "org.hibernate.annotations.Immutable");
        if (immutableAnnotation == null) {
            if (!entity.isImmutable()) {
                return;
            }
            PsiModifierList modifierList = entityClass.getModifierList();
            if (modifierList == null) {
                return;
            }
            // @Immutable is added only if Hibernate is on the classpath, together with the
            // protected no-arg constructor it needs.
            if (HProjectUtils.isClassAvailableInLibraries(project, "org.hibernate.annotations.Immutable")) {
                addAnnotation(modifierList, "org.hibernate.annotations.Immutable");
                // Adds a protected no-argument constructor, or the Lombok equivalent, unless one
                // already exists.
                addProtectedEmptyConstructor(entity, entityClass);
            }

        } else if (!entity.isImmutable()) {
            immutableAnnotation.delete();
        }
    }

    private void checkBatchSizeAnnotation(Entity entity, PsiClass entityClass) {
        PsiAnnotation psiAnnotation = AnnotationUtil.findAnnotation(entityClass, "org.hibernate.annotations.BatchSize");
        Integer batchSize = entity.getBatchSize();
        if (psiAnnotation == null) {
            if (batchSize == null) {
                return;
            }
            PsiModifierList modifierList = entityClass.getModifierList();
            // @BatchSize is added only in Hibernate projects. An existing one is still updated or
            // removed elsewhere.
            if (modifierList == null || !HProjectUtils.isHibernateProject(project)) {
                return;
            }

            psiAnnotation = addAnnotation(modifierList, "org.hibernate.annotations.BatchSize");
            // The size is written as a bare number, for example "25".
            setAnnotationValue(psiAnnotation, "size", batchSize.toString());
        } else {
            if (batchSize == null) {
                psiAnnotation.delete();
            } else if (!batchSize.equals(StudioAnnotationUtil.getDeclaredIntAttributeValue(psiAnnotation, "size"))) {
                setAnnotationValue(psiAnnotation, "size", batchSize.toString());
            }
        }
    }

    private void addProtectedEmptyConstructor(Entity entity, PsiClass entityClass) {
        PsiMethod[] constructors = entityClass.getConstructors();
        // An existing no-arg constructor of any visibility is enough.
        if (Arrays.stream(constructors).anyMatch(psiMethod -> !psiMethod.hasParameters())) {
            return;
        }
        PsiModifierList modifierList = entityClass.getModifierList();
        // The Lombok annotation is used when the entity relies on Lombok getters and the project
        // has Lombok. Otherwise a plain constructor is written.
        if (entity.isLombokGetter() && modifierList != null && LombokService.Companion.getInstance(project).isLombokProject()) {
            PsiAnnotation noArgsConstructorAnn = elementFactory.createAnnotationFromText("@lombok.NoArgsConstructor(access = lombok.AccessLevel.PROTECTED)", modifierList);
            addAnnotation(modifierList, noArgsConstructorAnn, true);
        } else {
            // For class Person this gives "protected Person() {}", added to the class.
            PsiMethod emptyConstructor = elementFactory.createMethodFromText("protected " + entityClass.getName() + "() {}", entityClass);
            entityClass.add(emptyConstructor);
        }
    }

    protected PsiAnnotation checkEntityAnnotation(Entity entity, PsiClass entityClass, List<PsiField> modifiedConstants) {
        Module module = ModuleUtil.findModuleForPsiElement(entityClass);
        PsiAnnotation entityAnn = AnnotationUtil
                .findAnnotation(entityClass, JpaEntityAnnotation.Entity.getFqn(project, module));
        if (entityAnn == null) {
            if (!entity.isPersistentEntity()) {
                return null;
            }
            PsiModifierList modifierList = entityClass.getModifierList();
            if (modifierList == null) {
                return null;
            }
            entityAnn = addAnnotation(modifierList, JpaEntityAnnotation.Entity.getFqn(project, module));
            // The name is written right after @Entity is added, so a new annotation always carries
            // the model name.
            setAnnotationStringValue(entityAnn, "name", entity.getName());
        } else {
            if (!entity.isPersistentEntity()) {
                entityAnn.delete();
                return null;
            }
            // A literal or missing name is set directly. A name that refers to a constant edits
            // the constant instead.
            if (!checkAttributeConstant(entityAnn, "name")) {
                setAnnotationStringValue(entityAnn, "name", entity.getName());
            } else {
                PsiAnnotationMemberValue attributeValue = entityAnn.findAttributeValue("name");
                if (attributeValue != null) {
                    setAttributeConstantValue(attributeValue, entity.getName(), modifiedConstants);
                }
            }
        }
        // Null means the class is not, or is no longer, a persistent entity.
        return entityAnn;
    }

    @Override
    public void updateSequenceGeneratorAnnotation(SequenceGenerator sequenceGenerator, PsiClass entityClass, Module module) {
        String sequenceGeneratorFqn = JpaAttributeAnnotation.SequenceGenerator.getFqn(project, module);
        PsiAnnotation generatorAnn = AnnotationUtil.findAnnotation(entityClass, sequenceGeneratorFqn);
        if (generatorAnn == null) {
            if (sequenceGenerator == null) {
                return;
            }
            PsiModifierList modifierList = entityClass.getModifierList();
            if (modifierList == null) {
                return;
            }
            generatorAnn = addAnnotation(modifierList, sequenceGeneratorFqn);
            setAnnotationStringValue(generatorAnn, "name", sequenceGenerator.getName());
            setAnnotationStringValue(generatorAnn, "sequenceName", sequenceGenerator.getSequenceName());
            // allocationSize is written as bare number text, for example "50".
            setAnnotationValue(generatorAnn, "allocationSize", "" + sequenceGenerator.getAllocationSize());
            // initialValue is written for a new annotation only when it differs from the default
            // of 1; on update it is always written.
            if (sequenceGenerator.getInitialValue() != 1) {
                setAnnotationValue(generatorAnn, "initialValue", "" + sequenceGenerator.getInitialValue());
            }
        } else {
            if (sequenceGenerator == null) {
                generatorAnn.delete();
                return;
            }
            setAnnotationStringValue(generatorAnn, "name", sequenceGenerator.getName());
            setAnnotationStringValue(generatorAnn, "sequenceName", sequenceGenerator.getSequenceName());
            setAnnotationValue(generatorAnn, "allocationSize", "" + sequenceGenerator.getAllocationSize());
            setAnnotationValue(generatorAnn, "initialValue", "" + sequenceGenerator.getInitialValue());
        }
    }

    private PsiAnnotation checkHibernateEnversAuditedAnnotation(Entity entity, PsiClass psiClass) {
        PsiAnnotation auditedAnnotation = AnnotationUtil.findAnnotation(psiClass, "org.hibernate.envers.Audited");
        if (auditedAnnotation == null) {
            if (!entity.isAudited()) {
                return null;
            }
            PsiModifierList modifierList = psiClass.getModifierList();
            if (modifierList == null) {
                return null;
            }
            auditedAnnotation = addAnnotation(modifierList, "org.hibernate.envers.Audited");
        } else if (!entity.isAudited()) {
            auditedAnnotation.delete();
        }
        // Returns the annotation that is present after the sync, or null when the entity is not
        // audited.
        return auditedAnnotation;
    }

    private void addCommentAnnotation(Entity entity, PsiClass psiClass) {
        PsiAnnotation annotation = AnnotationUtil.findAnnotation(psiClass, "org.hibernate.annotations.Comment");
        // @Comment is only added, never updated or removed here.
        if (annotation == null && entity.getComment() != null
                && JpaPluginProjectConfig.getInstance(project).getState().commentSavingStrategy
                == ProjectState.CommentSavingStrategy.ANNOTATION
                && HProjectUtils.isClassAvailableInLibraries(project, ModuleUtil.findModuleForPsiElement(psiClass),
                "org.hibernate.annotations.Comment")) {
            annotation = addAnnotation(psiClass.getModifierList(), "org.hibernate.annotations.Comment");
            setAnnotationStringValue(annotation, "value", entity.getComment());
        }
    }

    protected PsiAnnotation addAnnotation(PsiModifierListOwner modifierListOwner, PsiAnnotation targetAnn) {
        String annFqn = targetAnn.getQualifiedName();
        // An annotation whose qualified name is not known is not added.
        if (annFqn == null) {
            return null;
        }
        PsiModifierList modifierList = modifierListOwner.getModifierList();
        if (modifierList == null) {
            return null;
        }
        // false is the attribute flag. Shortening happens on the returned element below.
        PsiAnnotation annotation = addAnnotation(modifierList, targetAnn, false);
        return (PsiAnnotation) javaCodeStyleManager.shortenClassReferences(annotation);
    }

    protected PsiAnnotation addAnnotation(PsiModifierList modifierList, String annFqn) {
        PsiAnnotation psiAnnotation = PsiElementFactory.getInstance(project)
                .createAnnotationFromText("@" + annFqn, modifierList);
        // Adding after a null anchor places the annotation first in the modifier list.
        PsiAnnotation createdAnn = (PsiAnnotation) modifierList.addAfter(psiAnnotation, null);
        // The annotation is parsed from its FQN and shortened once it is in the list.
        javaCodeStyleManager.shortenClassReferences(createdAnn);
        return createdAnn;
    }

    protected PsiAnnotation addAnnotation(PsiModifierList modifierList, PsiAnnotation psiAnnotation, Boolean isAttribute) {
        return addAnnotation(modifierList, psiAnnotation, isAttribute, true);
    }

    protected PsiAnnotation addAnnotation(PsiModifierList modifierList,
                                          PsiAnnotation psiAnnotation,
                                          Boolean isAttribute,
                                          boolean isShortenClassReferences) {
        // Places the new annotation after the last existing annotation, before any keyword
        // modifiers.
        PsiAnnotation anchor = StreamEx.of(modifierList.getChildren()).select(PsiAnnotation.class).reduce((f, s) -> s).orElse(null);
        PsiElement createdAnn;
        if (anchor != null) {
            createdAnn = modifierList.addAfter(psiAnnotation, anchor);
        } else {
            // With no annotations present, the anchor is null and the annotation is added without
            // one.
            createdAnn = modifierList.addBefore(psiAnnotation, null);
        }
        if (isShortenClassReferences) {
            // Callers that add comment-only text turn this off, so FQNs stay qualified.
            createdAnn = javaCodeStyleManager.shortenClassReferences(createdAnn);
        }
        return (PsiAnnotation) createdAnn;
    }

    protected void setAnnotationValue(@NotNull PsiAnnotation annotation,
                                      @NotNull String attrName,
                                      @Nullable String attrValue) {
        setAnnotationValue(annotation, attrName, attrValue, false);
    }

    @Override
    public void setAnnotationValue(@NotNull PsiAnnotation annotation, @NotNull String attrName, @Nullable String attrValue, boolean isEnum) {
        // An invalidated file is left untouched.
        if (!annotation.getContainingFile().isValid()) return;
        // Enum values are compared by the declared constant's FQN, and other values by their
        // string.
        String currAttrValue = isEnum ?
                StudioAnnotationUtil.getDeclaredEnumFqnValue(annotation, attrName) :
                AnnotationUtil.getStringAttributeValue(annotation, attrName);
        // Skips the write when unchanged so no PSI modification or undo step is produced.
        if (Objects.equals(currAttrValue, attrValue)) {
            return;
        }
        PsiExpression expression;
        // The value is parsed with no context, so it must be a full Java expression text, for
        // example "255" or an enum FQN.
        expression = attrValue == null ? null : elementFactory.createExpressionFromText(attrValue, null);
        annotation.setDeclaredAttributeValue(attrName, expression);
    }

    protected void setAnnotationStringValue(@NotNull PsiAnnotation annotation,
                                            @NotNull String attrName,
                                            @Nullable String attrValue) {
        setAnnotationStringValue(annotation, attrName, true, attrValue);
    }

    protected void setAnnotationStringValue(@NotNull PsiAnnotation annotation,
                                            @NotNull String attrName,
                                            @NotNull boolean needWrap, @Nullable String attrValue) {
        String currAttrValue = AnnotationUtil.getStringAttributeValue(annotation, attrName);
        if (Objects.equals(currAttrValue, attrValue)) {
            return;
        }
        String strValue = null;
        if (attrValue != null) {
            // The value is escaped and then quoted. For example, He said "hi" becomes "He said
            // \"hi\"".
            strValue = needWrap ? AnnotationHelper.wrap(StringUtil.escapeStringCharacters(attrValue)) :
                    StringUtil.escapeStringCharacters(attrValue);
        }
        // An empty or blank value removes the attribute. If no attributes remain, the empty
        // parentheses are deleted too.
        PsiExpression expression = attrValue != null && !StringUtil.isEmptyOrSpaces(attrValue) ?
                elementFactory.createExpressionFromText(strValue, null) : null;
        annotation.setDeclaredAttributeValue(attrName, expression);
        // Deleting the parameter list's children removes the empty parentheses, so @Entity()
        // becomes @Entity.
        if (annotation.getParameterList().getAttributes().length == 0) {
            StreamEx.of(annotation.getParameterList().getChildren())
                    .forEach(PsiElement::delete);
        }
    }

    /**
     * Selects the anchor kind used by the insertMethods overload that takes a position.
     */
    public enum MethodInsertPosition {
        AFTER_FIELDS, AFTER_METHODS
    }

    /**
     * Selects the class-mismatch test written into generated equals methods.
     */
    public enum ClassEqualsType {
        HIBERNATE, SPRING_BOOT, SIMPLE;

        /**
         * Hibernate is checked first, so a project that has both Hibernate and Spring Boot gets
         * HIBERNATE.
         */
        public static ClassEqualsType getInstance(Project project) {
             if (HProjectUtils.isHibernateProject(project)) {
                 return HIBERNATE;
             } else if (HProjectUtils.isSpringBootProject(project)) {
                 return SPRING_BOOT;
             } else {
                 return SIMPLE;
             }
        }
    }
}
