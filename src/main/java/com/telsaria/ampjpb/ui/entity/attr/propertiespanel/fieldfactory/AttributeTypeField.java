/*
 * Provides an editor combo box where the user types a Java type for an entity attribute;
 * completion and dropdown history are restricted by the attribute's mapping type. The abstract
 * Builder supplies the mapping type, id and version flags, a default type, and an optional value
 * model and commit callback. Its create() builds a type code-fragment document anchored on a class
 * or directory, fills the history with candidates, preselects the default and wires listeners.
 * Each edit resolves the text to a PsiType, converts it to a Datatype and stores it in the value
 * model; a permanent focus loss or Enter runs the commit callback.
 */
package com.telsaria.ampjpb.ui.entity.attr.propertiespanel.fieldfactory;

import com.google.common.collect.ComparisonChain;
import com.telsaria.ampintellij.util.SlowOperationUtils;
import com.telsaria.ampjpb.HCodeFragmentFactory;
import com.telsaria.ampjpb.backend.ed.indexing.EntitySearch;
import com.telsaria.ampjpb.backend.enumd.indexing.EnumSearch;
import com.telsaria.ampjpb.model.Datatype;
import com.telsaria.ampjpb.model.Datatypes;
import com.telsaria.ampjpb.model.EntityAttribute;
import com.telsaria.ampjpb.model.EntityPsi;
import com.telsaria.ampjpb.model.SimpleEnumPsiType;
import com.telsaria.ampjpb.ui.entity.attr.EntityAttributeBean;
import com.telsaria.ampjpb.ui.propertyform.FormValueModel;
import com.telsaria.ampjpb.util.HProjectUtils;
import com.telsaria.ampjpb.util.JpbUiUtil;
import com.telsaria.ampjpb.util.swing.JpbComboBoxWithComment;
import com.intellij.ide.highlighter.JavaFileType;
import com.intellij.openapi.editor.Document;
import com.intellij.openapi.editor.event.DocumentEvent;
import com.intellij.openapi.editor.event.DocumentListener;
import com.intellij.openapi.module.ModuleUtil;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.util.text.StringUtil;
import com.intellij.psi.JavaCodeFragment;
import com.intellij.psi.PsiClass;
import com.intellij.psi.PsiClassType;
import com.intellij.psi.PsiDirectory;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiFile;
import com.intellij.psi.PsiModifier;
import com.intellij.psi.PsiType;
import com.intellij.psi.search.GlobalSearchScope;
import com.intellij.ui.EditorComboBox;

import java.awt.event.FocusAdapter;
import java.awt.event.FocusEvent;
import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedList;
import java.util.List;
import java.util.Objects;
import java.util.function.Function;

import one.util.streamex.StreamEx;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * The constructor is private, so instances come only from Builder.create. The renderer shows each
 * history entry as its simple name, with the package as a comment.
 */
public class AttributeTypeField extends EditorComboBox {

    private final JpbComboBoxWithComment.ItemWithCommentTextRenderer<String> itemWithCommentTextRenderer;

    private AttributeTypeField(@NotNull Document document, @NotNull Project project) {
        super(document, project, JavaFileType.INSTANCE);

        JpbComboBoxWithComment.RenderSettings<String> renderSettings = new JpbComboBoxWithComment.RenderSettings<>();
        // The comment is the package part, so "java.lang.String" gives "java.lang". For a name
        // without a dot, substringBeforeLast returns the input unchanged, and the check turns that
        // into an empty comment.
        renderSettings.setCommentProvider(fqn -> {
            String substring = StringUtil.substringBeforeLast(fqn, ".");
            return substring.equals(fqn) ? "" : substring;
        });
        // The text is the simple name, so "java.lang.String" shows "String". substringAfterLast
        // returns null when there is no dot, so an unqualified name such as "int" is shown whole.
        renderSettings.setTextProvider(fqn -> {
            String substring = StringUtil.substringAfterLast(fqn, ".");
            return substring == null ? fqn : substring;
        });

        itemWithCommentTextRenderer = new JpbComboBoxWithComment.ItemWithCommentTextRenderer<>(renderSettings);
    }

    /**
     * Adapts an EntityAttributeBean to the Builder. The mapping type and id/version flags come
     * from the bean, and the value model and commit callback pass straight through, so the field
     * both edits the model and triggers commits.
     */
    public static AttributeTypeField create(@NotNull PsiClass entityClass,
                                            @NotNull EntityAttributeBean attributeItem,
                                            @NotNull FormValueModel valueModel,
                                            @NotNull Runnable triggerCommit) {
        return new Builder(entityClass) {
            @Override
            public EntityAttribute.MappingType getMappingType() {
                return attributeItem.getMappingType();
            }

            @Override
            public boolean isId() {
                return attributeItem.isId();
            }

            @Override
            public boolean isVersion() {
                return attributeItem.isVersion();
            }

            @Override
            public String getDefaultTypeFqn() {
                // A Datatype already in the model wins. Otherwise a DATATYPE attribute defaults to
                // Long for ids, Integer for versions and String for the rest; id is tested first,
                // so an attribute that is both gets Long. Any other mapping type yields "", which
                // create() treats as having no default.
                Object typeValue = valueModel.getValue();
                Datatypes.BasicDatatype defaultType = isId() ? Datatypes.BasicDatatype.Long :
                        (isVersion() ? Datatypes.BasicDatatype.Integer : Datatypes.BasicDatatype.String);
                if (typeValue instanceof Datatype)
                    return ((Datatype) typeValue).getFqn();
                else if (getMappingType() == EntityAttribute.MappingType.DATATYPE)
                    return defaultType.getFqn();
                return "";
            }

            @Override
            @Nullable
            public FormValueModel getValueModel() {
                return valueModel;
            }

            @Override
            @Nullable
            public Runnable getTriggerCommit() {
                return triggerCommit;
            }
        }.create();
    }

    /**
     * The renderer is applied on every attach, after the superclass's own attach handling.
     */
    @Override
    public void addNotify() {
        super.addNotify();
        setRenderer(itemWithCommentTextRenderer);
    }

    /**
     * Maps the parsed type to the model type for the mapping type, returning null when it does not
     * fit; the document listener stores that null in the model. DATATYPE always goes through
     * getInstanceWrapIfNull. The other mapping types need a resolvable class type: ENUM wraps the
     * class as an enum type, EMBEDDED requires an embeddable and ASSOCIATION requires an entity.
     */
    @Nullable
    private static Datatype convertPsiTypeToDatatype(PsiType migrationType,
                                                     EntityAttribute.MappingType mappingType) {
        if (mappingType == EntityAttribute.MappingType.DATATYPE) {
            return Datatypes.BasicDatatype.getInstanceWrapIfNull(migrationType);
        }

        if (mappingType == EntityAttribute.MappingType.ELEMENT_COLLECTION) {
            // For element collections, a strict basic-type match on the canonical text is tried
            // first; if there is none, the code falls through to class resolution.
            Datatypes.BasicDatatype basicDatatype = Datatypes.BasicDatatype.getInstanceStrict(migrationType.getCanonicalText());

            if (basicDatatype != null)
                return basicDatatype;
        }

        // Primitive and array types are not PsiClassType, so from here on they yield null.
        if (!(migrationType instanceof PsiClassType))
            return null;

        PsiClass resolvedClass = ((PsiClassType) migrationType).resolve();
        if (resolvedClass == null) return null;

        if (mappingType == EntityAttribute.MappingType.ENUM) {
            return SimpleEnumPsiType.getInstance(resolvedClass);
        }

        if (mappingType == EntityAttribute.MappingType.EMBEDDED &&
                com.telsaria.ampjpb.util.EntityUtil.isEmbeddable(resolvedClass)) {
            return EntityPsi.getInstance(resolvedClass);
        }

        if (mappingType == EntityAttribute.MappingType.ASSOCIATION &&
                com.telsaria.ampjpb.util.EntityUtil.isEntity(resolvedClass)) {
            return EntityPsi.getInstance(resolvedClass);
        }

        // Any resolved class is accepted for an element collection that did not match a basic
        // type.
        if (mappingType == EntityAttribute.MappingType.ELEMENT_COLLECTION) {
            return EntityPsi.getInstance(resolvedClass);
        }

        return null;
    }

    /**
     * Lists the qualified names of enums found in the context's resolve scope. It keeps only enums
     * whose file lies in project content, so library enums are dropped, skips those without a
     * qualified name, and sorts the rest alphabetically.
     */
    private static List<String> getEnumTypes(PsiElement contextElement) {
        Project project = contextElement.getProject();
        GlobalSearchScope projectScope = GlobalSearchScope.projectScope(project);
        EnumSearch enumSearch = EnumSearch.getInstance(project);

        return StreamEx.of(enumSearch.getEnums(contextElement.getResolveScope()))
                .filter(e -> {
                    PsiFile containingFile = e.getContainingFile();
                    return containingFile != null
                            && containingFile.getVirtualFile() != null
                            && projectScope.accept(containingFile.getVirtualFile());
                })
                .map(PsiClass::getQualifiedName)
                .filter(Objects::nonNull)
                .sorted(String::compareTo)
                .toList();
    }

    /**
     * Decides which classes the type fragment may resolve and offer, according to the mapping type
     * fixed at construction.
     */
    private static class TypeVisibilityChecker implements JavaCodeFragment.VisibilityChecker {
        private EntityAttribute.MappingType mappingType;

        public TypeVisibilityChecker(EntityAttribute.MappingType mappingType) {
            this.mappingType = mappingType;
        }

        @Override
        public JavaCodeFragment.VisibilityChecker.Visibility isDeclarationVisible(final PsiElement declaration, final PsiElement place) {
            // Non-class declarations, annotation types and private classes are hidden for every
            // mapping type.
            if (!(declaration instanceof PsiClass)) {
                return JavaCodeFragment.VisibilityChecker.Visibility.NOT_VISIBLE;
            }

            PsiClass psiClass = (PsiClass) declaration;

            if (psiClass.isAnnotationType()) {
                return JavaCodeFragment.VisibilityChecker.Visibility.NOT_VISIBLE;
            }

            if (psiClass.hasModifierProperty(PsiModifier.PRIVATE)) {
                return JavaCodeFragment.VisibilityChecker.Visibility.NOT_VISIBLE;
            }

            boolean isVisible = false;
            boolean isEnum = psiClass.isEnum();
            boolean isEntity = com.telsaria.ampjpb.util.EntityUtil.isEntity(psiClass);
            boolean isEmbeddable = com.telsaria.ampjpb.util.EntityUtil.isEmbeddable(psiClass);

            // DATATYPE allows classes that are neither enum nor entity, ASSOCIATION allows
            // non-embeddable entities, EMBEDDED allows embeddables, ELEMENT_COLLECTION allows
            // embeddables or any non-entity, and ENUM allows enums. Any other mapping type,
            // including null, leaves the class hidden.
            if (mappingType == EntityAttribute.MappingType.DATATYPE) {
                isVisible = !isEnum && !isEntity;
            } else if (mappingType == EntityAttribute.MappingType.ASSOCIATION) {
                isVisible = isEntity && !isEmbeddable;
            } else if (mappingType == EntityAttribute.MappingType.EMBEDDED) {
                isVisible = isEmbeddable;
            } else if (mappingType == EntityAttribute.MappingType.ELEMENT_COLLECTION) {
                isVisible = isEmbeddable || !isEntity;
            } else if (mappingType == EntityAttribute.MappingType.ENUM) {
                isVisible = isEnum;
            }

            return isVisible
                    ? JavaCodeFragment.VisibilityChecker.Visibility.VISIBLE
                    : JavaCodeFragment.VisibilityChecker.Visibility.NOT_VISIBLE;
        }
    }

    /**
     * Subclasses answer the attribute-specific questions: mapping type, id flag and default type,
     * plus optionally the version flag, value model and commit callback. The constructor stores
     * the context element and the Hibernate 6 flag that getBasicDatatypes uses.
     */
    public abstract static class Builder {
        @NotNull
        protected final PsiElement contextElement;
        private final boolean isHibernate6;

        public Builder(@NotNull PsiElement contextElement) {
            // Only a class or a directory can anchor the type fragment; create() repeats this
            // check when choosing the document factory.
            if (!(contextElement instanceof PsiClass) && !(contextElement instanceof PsiDirectory))
                throw new IllegalStateException("Unsupported context element type: " + contextElement.getClass());
            this.contextElement = contextElement;
            // Evaluated once per builder, through readWithProgress, for the module that contains
            // the context element.
            isHibernate6 = SlowOperationUtils.readWithProgress(contextElement.getProject(),
                    () -> HProjectUtils.isHibernate6Project(
                            contextElement.getProject(),
                            ModuleUtil.findModuleForPsiElement(contextElement)
                    )
            );
        }

        public AttributeTypeField create() {
            Project project = contextElement.getProject();
            HCodeFragmentFactory codeFragmentFactory = HCodeFragmentFactory.getInstance(project);
            EntityAttribute.MappingType mappingType = getMappingType();
            Document document;

            if (contextElement instanceof PsiClass) {
                document = codeFragmentFactory.createTypeCodeDocument((PsiClass) contextElement, new TypeVisibilityChecker(mappingType));
            } else if (contextElement instanceof PsiDirectory) {
                document = codeFragmentFactory.createTypeCodeDocument((PsiDirectory) contextElement, null, new TypeVisibilityChecker(mappingType));
            } else {
                throw new IllegalStateException("Unsupported context element type: " + contextElement.getClass());
            }

            AttributeTypeField typeField = new AttributeTypeField(document, project);

            // computeHistoryTypes queries the entity and enum searches, so it runs through
            // readWithProgress.
            List<String> historyTypes = SlowOperationUtils.readWithProgress(project, () -> computeHistoryTypes(mappingType));

            String defaultTypeFqn = getDefaultTypeFqn();
            // Moves the default to the front, removing its first earlier occurrence so it is not
            // listed twice. An empty default still becomes an empty first entry. This relies on
            // computeHistoryTypes returning a mutable LinkedList.
            historyTypes.remove(defaultTypeFqn);
            historyTypes.add(0, defaultTypeFqn);

            // DATATYPE keeps the order of its basic-type list. Other mapping types are sorted with
            // the default first, so default "b.Y" with "c.Z" and "a.X" gives b.Y, a.X, c.Z.
            if (mappingType == EntityAttribute.MappingType.DATATYPE) {
                typeField.setHistory(historyTypes.toArray(new String[]{}));
            } else {
                // default type first, the rest in alphabetical order
                typeField.setHistory(StreamEx.of(historyTypes)
                        .sorted((s1, s2) -> ComparisonChain.start()
                                .compareTrueFirst(s1.equals(defaultTypeFqn), s2.equals(defaultTypeFqn))
                                .compare(s1, s2, String::compareTo)
                                .result()).toArray(new String[]{}));
            }

            FormValueModel valueModel = getValueModel();

            // This runs before the document listener is added, so the initial setText does not
            // push a converted type into the model. A model still holding null is instead seeded
            // with a BasicDatatype built from the default name by createUnsafe.
            if (!defaultTypeFqn.isEmpty()) {
                typeField.setText(defaultTypeFqn);
                if (valueModel != null && valueModel.getValue() == null) {
                    Datatypes.BasicDatatype defaultType = Datatypes.BasicDatatype.createUnsafe(defaultTypeFqn);
                    valueModel.setValue(defaultType);
                }
            }
            if (valueModel != null) {
                typeField.addDocumentListener(new DocumentListener() {
                    @Override
                    public void documentChanged(@NotNull DocumentEvent event) {
                        // Each edit re-parses the whole fragment. When no type results, null is
                        // stored; otherwise the converted Datatype is stored, which is itself null
                        // when the type does not suit the mapping type.
                        PsiType migrationType = codeFragmentFactory.getMigrationType(document);
                        if (migrationType == null) {
                            valueModel.setValue(null);
                        } else {
                            Datatype convertedType = convertPsiTypeToDatatype(migrationType, mappingType);
                            valueModel.setValue(convertedType);
                        }
                    }
                });
            }

            Runnable triggerCommit = getTriggerCommit();
            if (triggerCommit != null) {
                typeField.addFocusListener(new FocusAdapter() {
                    @Override
                    public void focusLost(FocusEvent e) {
                        // Temporary focus loss, such as the window losing focus, does not commit.
                        // Only permanent loss does, alongside Enter.
                        if (!e.isTemporary()) {
                            triggerCommit.run();
                        }
                    }
                });
                JpbUiUtil.setEnterKeyListener(typeField, triggerCommit);
            }

            return typeField;
        }

        /**
         * Builds the candidate names for each mapping type. DATATYPE uses version types for
         * versions and basic types otherwise (the id list for ids), EMBEDDED uses embeddables,
         * ASSOCIATION uses persistent entities and ENUM uses project enums. ELEMENT_COLLECTION
         * uses embeddables followed by basic types, and any other mapping type gets an empty list.
         */
        @NotNull
        private List<String> computeHistoryTypes(EntityAttribute.MappingType mappingType) {
            List<String> historyTypes = new LinkedList<>();
            if (mappingType == EntityAttribute.MappingType.DATATYPE) {
                Collection<Datatypes.BasicDatatype> basicDatatypes =
                        isVersion() ? getVersionDatatypes() : getBasicDatatypes();
                historyTypes.addAll(StreamEx.of(basicDatatypes)
                        .map(Datatypes.BasicDatatype::getFqn)
                        .toList());
            } else if (mappingType == EntityAttribute.MappingType.EMBEDDED) {
                historyTypes.addAll(getEmbeddableTypes());
            } else if (mappingType == EntityAttribute.MappingType.ASSOCIATION) {
                historyTypes.addAll(getEntityTypes());
            } else if (mappingType == EntityAttribute.MappingType.ENUM) {
                historyTypes.addAll(getEnumTypes(contextElement));
            } else if (mappingType == EntityAttribute.MappingType.ELEMENT_COLLECTION) {
                Collection<Datatypes.BasicDatatype> basicDatatypes = getBasicDatatypes();
                historyTypes.addAll(getEmbeddableTypes());
                historyTypes.addAll(
                        StreamEx.of(basicDatatypes)
                                .map(Datatypes.BasicDatatype::getFqn)
                                .toList()
                );
            }
            return historyTypes;
        }

        /**
         * Ids get only the popular id types. Others get every BasicDatatype value, with
         * InetAddress and ZoneOffset appended at the end for Hibernate 6 projects.
         */
        protected Collection<Datatypes.BasicDatatype> getBasicDatatypes() {
            if (isId()) {
                return Datatypes.BasicDatatype.popularIdTypes();
            }

            List<Datatypes.BasicDatatype> basicDatatypes = new ArrayList<>(Datatypes.BasicDatatype.values());
            if (isHibernate6) {
                basicDatatypes.add(Datatypes.BasicDatatype.InetAddress);
                basicDatatypes.add(Datatypes.BasicDatatype.ZoneOffset);
            }
            return basicDatatypes;
        }

        protected Collection<Datatypes.BasicDatatype> getVersionDatatypes() {
            return Datatypes.BasicDatatype.versionTypes();
        }

        protected Collection<Datatypes.BasicDatatype> getDateAuditDatatypes() {
            return Datatypes.BasicDatatype.dateAuditTypes();
        }

        protected List<String> getEntityTypes() {
            return getEntityTypes(contextElement, com.telsaria.ampjpb.util.EntityUtil::isPersistentEntity);
        }

        protected List<String> getEmbeddableTypes() {
            return getEntityTypes(contextElement, com.telsaria.ampjpb.util.EntityUtil::isEmbeddable);
        }

        /**
         * No filter is applied, so every class the entity search returns is listed.
         */
        protected List<String> getAllTypes(PsiClass entityClass) {
            return getEntityTypes(entityClass, psiClass -> true);
        }

        /**
         * Filters the classes the entity search finds in the element's resolve scope with the
         * predicate and maps them to qualified names in search order. No sorting happens here,
         * since create() sorts them for non-DATATYPE mappings.
         */
        protected List<String> getEntityTypes(PsiElement contextElement, Function<PsiClass, Boolean> filter) {
            EntitySearch entitySearch = EntitySearch.getInstance(contextElement.getProject());
            Collection<PsiClass> entities = entitySearch.getEntities(contextElement.getResolveScope());
            return StreamEx.of(entities)
                    .filter(filter::apply)
                    .map(PsiClass::getQualifiedName)
                    .toList();
        }

        public abstract EntityAttribute.MappingType getMappingType();

        public abstract boolean isId();

        public boolean isVersion() {
            return false;
        }

        public abstract String getDefaultTypeFqn();

        @Nullable
        public FormValueModel getValueModel() {
            return null;
        }

        @Nullable
        public Runnable getTriggerCommit() {
            return null;
        }
    }
}
