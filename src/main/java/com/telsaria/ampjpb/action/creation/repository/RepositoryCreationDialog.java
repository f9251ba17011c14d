/*
 * Builds a dialog that creates Spring Data repository interfaces for domain classes, either one at
 * a time (Single mode, driven by the entity combo and class-name field) or for many at once (Bulk
 * mode, driven by a table of entities that have no repository yet). The constructor fills the
 * entity combo, the parent-interface combo and the table, and an item listener on the entity combo
 * keeps the name, package options, parent list, checkboxes and source root in step with the
 * selection. The shared mode field decides which rows are visible, which validation runs in
 * doValidateAll and how createResult builds RepositoryCreator.Repository models. doOKAction
 * commits table edits before validating, and saveSettings runs after file creation to remember the
 * chosen parent and specification option.
 */
package com.telsaria.ampjpb.action.creation.repository;

import com.google.common.base.Preconditions;
import com.telsaria.ampintellij.msg.MainResourceBundle;
import com.telsaria.ampjpb.action.creation.ClassAndPackageCreationDialog;
import com.telsaria.ampjpb.backend.ed.indexing.RepositorySearch;
import com.telsaria.ampjpb.config.JpaBuddyIdeaProjectConfig;
import com.telsaria.ampjpb.ed.JpaAnnotationHelper;
import com.telsaria.ampjpb.help.JpaHelpConstants;
import com.telsaria.ampjpb.model.Entity;
import com.telsaria.ampjpb.msg.EntityResourceBundle;
import com.telsaria.ampjpb.pojo.DomainEntitySearch;
import com.telsaria.ampjpb.pojo.DomainEntityType;
import com.telsaria.ampjpb.pojo.ElasticsearchPojoBean;
import com.telsaria.ampjpb.pojo.EntityPojoBean;
import com.telsaria.ampjpb.pojo.JdbcPojoBean;
import com.telsaria.ampjpb.pojo.MongoPojoBean;
import com.telsaria.ampjpb.pojo.PojoBean;
import com.telsaria.ampjpb.pojo.PojoBeanFactory;
import com.telsaria.ampjpb.ui.EntryModel;
import com.telsaria.ampjpb.ui.entity.DomainEntityComboBox;
import com.telsaria.ampjpb.util.DefaultPackageUtil;
import com.telsaria.ampjpb.util.HProjectUtils;
import com.telsaria.ampjpb.util.HPsiUtil;
import com.intellij.icons.AllIcons;
import com.intellij.openapi.actionSystem.ActionManager;
import com.intellij.openapi.actionSystem.ActionToolbar;
import com.intellij.openapi.actionSystem.ActionUpdateThread;
import com.intellij.openapi.actionSystem.AnActionEvent;
import com.intellij.openapi.actionSystem.DefaultActionGroup;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.ui.ValidationInfo;
import com.intellij.openapi.util.text.StringUtil;
import com.intellij.psi.JavaDirectoryService;
import com.intellij.psi.JavaPsiFacade;
import com.intellij.psi.PsiClass;
import com.intellij.psi.PsiClassType;
import com.intellij.psi.PsiDirectory;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiFile;
import com.intellij.psi.PsiPackage;
import com.intellij.psi.impl.source.PsiClassImpl;
import com.intellij.psi.search.GlobalSearchScope;
import com.intellij.psi.util.ClassUtil;
import com.intellij.psi.util.InheritanceUtil;
import com.intellij.ui.AnActionButton;
import com.intellij.ui.FilterComponent;
import com.intellij.ui.ScrollPaneFactory;
import com.intellij.ui.TitledSeparator;
import com.intellij.ui.components.DropDownLink;
import com.intellij.ui.components.JBCheckBox;
import com.intellij.ui.components.JBPanel;
import com.intellij.ui.components.panels.HorizontalBox;
import com.intellij.util.Query;
import com.intellij.util.ui.JBDimension;
import com.intellij.util.ui.JBUI;
import com.intellij.util.ui.components.BorderLayoutPanel;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dimension;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Optional;
import java.util.Set;
import java.util.function.Predicate;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.Icon;
import javax.swing.JComponent;
import javax.swing.JPanel;

import kotlin.sequences.SequencesKt;

import net.miginfocom.layout.CC;

import org.jetbrains.annotations.NonNls;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class RepositoryCreationDialog extends ClassAndPackageCreationDialog<List<PsiFile>> {
    /**
     * Component id for the parent row, passed to addComponent alongside the two instance ids
     * below.
     */
    public static final String PARENT_CLASS = "PARENT_CLASS";
    /**
     * Rows for Bulk mode; its columns are built in the constructor from entities that have no
     * repository yet.
     */
    protected final RepositoriesTable table = new RepositoriesTable();
    protected final FqnComboBox parentField;
    protected final DomainEntityComboBox entityField;
    /**
     * Row ids handed to addComponent and later to setVisible in changeMode, which hides these rows
     * in Bulk mode.
     */
    protected final String entityFieldId = "entityFieldId";
    protected final String classNameFieldId = "classNameFieldId";
    /**
     * Holds the revision and specification checkboxes; it is only added to the layout for JPA
     * dialogs, and the entity listener shows it only while a JPA entity is selected.
     */
    protected final HorizontalBox checkBoxPanel = new HorizontalBox();
    protected final JBCheckBox jpaSpecificationField = new JBCheckBox(EntityResourceBundle.message("criteria.api.specification"));
    /**
     * createModel reads this only when it is visible and has a parent, which holds only when
     * addSpecificComponents put it in the panel for an Envers project.
     */
    protected final JBCheckBox revisionRepositoryField = new JBCheckBox(EntityResourceBundle.message("revision.repository"), false);
    private final DropDownLink<String> dropDownModeLink;
    protected final MyFilterComponent filterComponent = new MyFilterComponent();
    protected final BorderLayoutPanel repositoryTablePanel = new BorderLayoutPanel();
    @Nullable
    protected final DomainEntityType entityType;
    /**
     * Holds SINGLE_MODE or BULK_MODE; changeMode compares the new value with this one before
     * overwriting it, to decide whether to resize.
     */
    public String mode = SINGLE_MODE;
    protected final PojoBeanFactory pojoBeanFactory = PojoBeanFactory.getInstance(project);
    /**
     * Maps a class that must be resolvable in the project to the reactive repository interfaces
     * that need it; hasRequiredRepositoryClass hides parents that inherit from a listed interface
     * when its key class cannot be found, e.g. ReactiveCrudRepository without a Mono type.
     */
    private final Map<String, List<String>> requiredClassToRepositories = Map.of(
        "reactor.core.publisher.Mono", List.of(
            "org.springframework.data.repository.reactive.ReactiveCrudRepository",
            "org.springframework.data.repository.reactive.ReactiveSortingRepository"
        ),
        "io.reactivex.rxjava3.core.Single", List.of(
            "org.springframework.data.repository.reactive.RxJava3CrudRepository",
            "org.springframework.data.repository.reactive.RxJava3SortingRepository"
        ),
        "kotlinx.coroutines.flow.Flow", List.of(
            "org.springframework.data.repository.kotlin.CoroutineCrudRepository",
            "org.springframework.data.repository.kotlin.CoroutineSortingRepository"
        )
    );
    protected final JpaBuddyIdeaProjectConfig projectConfig = JpaBuddyIdeaProjectConfig.getInstance(project);
    private final RepositoryUiManager repositoryUiManager = RepositoryUiManager.getInstance(project);
    /**
     * When true the mode dropdown panel is never added, so the user cannot switch to Bulk mode.
     */
    private final boolean isSingleModeOnly;
    /**
     * Position in this list is the first sort key for the parent combo, and any parent listed here
     * is always remembered by saveSettings.
     */
    private static final List<String> mainRepositoryParentFqns = Arrays.asList(
        "org.springframework.data.jpa.repository.JpaRepository",
        "org.springframework.data.mongodb.repository.MongoRepository",
        "org.springframework.data.elasticsearch.repository.ElasticsearchRepository",
        "org.springframework.data.repository.ListCrudRepository",
        "org.springframework.data.repository.ListPagingAndSortingRepository",
        "org.springframework.data.repository.CrudRepository",
        "org.springframework.data.repository.PagingAndSortingRepository",
        "org.springframework.data.repository.Repository"
    );
    private static final String RECENT_KEY = "RepositoryCreationDialog.RecentsKey";
    public static final String SINGLE_MODE = "Single";
    public static final String BULK_MODE = "Bulk";

    public RepositoryCreationDialog(@NotNull Project project, @NotNull PsiDirectory directory, @Nullable DomainEntityType entityType) {
        this(project, directory, entityType, false);
    }

    public RepositoryCreationDialog(@NotNull Project project,
                                    @NotNull PsiDirectory directory,
                                    @Nullable DomainEntityType entityType,
                                    boolean isSingleModeOnly) {
        // getTitle is static because it runs inside the super constructor call, before this
        // instance's fields exist.
        super(project, directory, getTitle(entityType));
        this.entityType = entityType;
        this.isSingleModeOnly = isSingleModeOnly;

        this.entityField = new DomainEntityComboBox(project);
        // The combo must be filled before getEntitiesWithoutRepositories runs, because that method
        // reads the combo's items rather than searching again.
        List<? extends PojoBean> repoEntities = getRepositoryEntities();
        this.entityField.setItems(repoEntities, true);

        this.parentField = new FqnComboBox();
        // Starts with the non-entity-view list; the entity listener rebuilds it whenever the
        // selection changes.
        this.parentField.setItems(getSortedRepositories(false));

        List<PojoBean> entitiesWithoutRepositories = getEntitiesWithoutRepositories();
        table.initColumns(entitiesWithoutRepositories);
        this.dropDownModeLink = createDropDownLink();
        jpaSpecificationField.setSelected(repositoryUiManager.isRepositorySpecification());
        // Choosing RevisionRepository as parent forces the revision checkbox on and locks it;
        // choosing any other parent only unlocks it and keeps its current checked state.
        parentField.addItemListener(e -> {
            if ("org.springframework.data.repository.history.RevisionRepository".equals(parentField.getSelectedItem())) {
                revisionRepositoryField.setSelected(true);
                revisionRepositoryField.setEnabled(false);
            } else {
                revisionRepositoryField.setEnabled(true);
            }
        });
        entityField.addItemListener(e -> {
            // The generated name is only written while the name field is enabled, so a disabled
            // field keeps its text.
            String repositoryClassName = generateRepositoryClassName();
            if (repositoryClassName != null && classNameField.isEnabled()) {
                classNameField.setText(repositoryClassName);
            }
            addPackageOptions();
            PojoBean selectedEntity = getSelectedEntity();
            PsiClass selectedEntityClass = selectedEntity == null ? null : selectedEntity.getPsiClass();
            // Blaze-Persistence entity views get their own parent list, restricted to
            // EntityViewRepository and its subtypes.
            boolean entityViewSelected = selectedEntity != null && selectedEntityClass != null
                    && selectedEntityClass.hasAnnotation("com.blazebit.persistence.view.EntityView");
            boolean isJpaEntitySelected = selectedEntity instanceof EntityPojoBean;
            checkBoxPanel.setVisible(isJpaEntitySelected);
            // The cast is reached only when isJpaEntitySelected is true, because &&
            // short-circuits; audited JPA entities pre-check the revision option.
            revisionRepositoryField.setSelected(isJpaEntitySelected && ((EntityPojoBean) selectedEntity).getEntity().isAudited());
            // Kept because setItems may leave nothing selected, and the previous choice is then
            // restored if it still applies.
            Object lastSelectedItem = parentField.getSelectedItem();
            parentField.setItems(getSortedRepositories(entityViewSelected));
            // When the rebuilt list has no selection: an entity view gets EntityViewRepository; a
            // JPA, Mongo, Elasticsearch or JDBC entity gets the previous parent if it is still
            // listed and is not EntityViewRepository, otherwise the first item, or the saved
            // project default when there was no previous parent.
            if (parentField.getSelectedItem() == null && entityViewSelected) {
                parentField.setSelectedItem("com.blazebit.persistence.spring.data.repository.EntityViewRepository");
            } else if (parentField.getSelectedItem() == null && (selectedEntity instanceof EntityPojoBean || selectedEntity instanceof MongoPojoBean ||
                    selectedEntity instanceof ElasticsearchPojoBean || selectedEntity instanceof JdbcPojoBean)) {
                if (lastSelectedItem != null && !Objects.equals(lastSelectedItem.toString(), "com.blazebit.persistence.spring.data.repository.EntityViewRepository")) {
                    if (parentField.contains(lastSelectedItem.toString())) {
                        parentField.setSelectedItem(lastSelectedItem);
                    } else {
                        parentField.selectFirst();
                    }
                } else {
                    initParentField();
                }
            }
            // Moves the source-root selection to the root that holds the chosen entity, when one
            // is found.
            if (selectedEntityClass != null) {
                PsiDirectory sourceRoot = HPsiUtil.getSourceRoot(selectedEntityClass);
                if (sourceRoot != null) {
                    sourceRootField.selectSourceRoot(sourceRoot);
                }
            }
        });

        // Called last, after the combos, table and listeners above are set up.
        init();
    }

    @Override
    public void setupComponents() {
        JBPanel<?> mainPanel = getMainPanel();

        // Default parent; initParentField at the end of this method overrides it when a parent was
        // saved earlier.
        parentField.selectFirst();

        repositoryTablePanel.addToTop(createFilterWithToolbar());
        repositoryTablePanel.addToCenter(ScrollPaneFactory.createScrollPane(table));
        // Fixed minimum width so the table keeps a usable width; height is left to the layout.
        repositoryTablePanel.setMinimumSize(new Dimension(450, 0));

        // The Single/Bulk switch is only offered when bulk creation is allowed.
        if (!isSingleModeOnly) {
            mainPanel.add(createModePanel(), new CC().width("100%").pushX().spanX());
        }

        mainPanel.add(repositoryTablePanel, new CC().width("100%").pushX().spanX());
        addComponent(EntityResourceBundle.title("repository.creation.dialog.entity"), entityField, entityFieldId);
        addComponent(EntityResourceBundle.title("EntityPropertiesPanel.className"), classNameField, classNameFieldId);
        addComponent(EntityResourceBundle.title("EntityPropertiesPanel.parent"), parentField, PARENT_CLASS);
        addSpecificComponents();
        super.setupComponents();
        addLanguageSelectIfNeeded();
        addPackageOptions();
        // Applies visibility for the current mode; since mode equals itself here, no resize
        // happens.
        changeMode(mode);
        // Runs after selectFirst so a remembered parent wins over the first item.
        initParentField();
    }

    protected List<? extends PojoBean> getRepositoryEntities() {
        DomainEntitySearch entitySearch = DomainEntitySearch.getInstance(project);
        Collection<PsiClass> domainEntities;
        // Without a fixed store, the search is scoped by the dialog's directory; with one, all
        // domain classes of that store are searched project-wide.
        if (entityType == null) {
            domainEntities = SequencesKt.toList(entitySearch.getAllDomainClassesByElement(directory, true));
        } else {
            domainEntities = entitySearch.getDomainClasses(entityType, GlobalSearchScope.allScope(project));
        }

        // JPA beans are kept only if they are not embeddable and either not persistent or have an
        // id attribute, so an entity without an id is left out; beans of other stores all pass.
        List<PojoBean> entities = domainEntities.stream().map(psiClass -> psiClass != null ? pojoBeanFactory.getBean(psiClass) : null)
                .filter(pojoBean -> {
                    if (pojoBean instanceof EntityPojoBean) {
                        EntityPojoBean entityPojoBean = (EntityPojoBean) pojoBean;
                        Entity entity = entityPojoBean.getEntity();
                        return !entity.isEmbeddable() && (!entity.isPersistentEntity() || entity.getIdAttributeOrNull() != null);
                    }
                    return true;
                }).collect(Collectors.toList());
        // In Blaze-Persistence projects, classes annotated as entity views are appended after the
        // domain entities, so they can be picked as repository subjects too.
        if (HProjectUtils.isBlazePersistenceProject(project, null)) {
            Query<PsiClass> annotatedClasses = JpaAnnotationHelper.Companion.findAnnotatedClasses("com.blazebit.persistence.view.EntityView",
                    GlobalSearchScope.allScope(project), project);
            if (annotatedClasses != null) {
                List<PojoBean> entityViews = annotatedClasses.findAll().stream().map(pojoBeanFactory::getBean).toList();
                entities.addAll(entityViews);
            }
        }
        return entities;
    }

    private Collection<String> getSortedRepositories(Boolean entityViewSelected) {
        // Sort keys in order: position in mainRepositoryParentFqns (unlisted ones get
        // Integer.MAX_VALUE and go last), then more type parameters first (the count is negated,
        // so 2 parameters give -2 and sort before 1 giving -1), then simple name, then writable
        // sources before read-only ones.
        Comparator<PsiClass> comparator = Comparator
                .comparing((PsiClass psiClass) -> {
                    int idx = mainRepositoryParentFqns.indexOf(psiClass.getQualifiedName());
                    return idx < 0 ? Integer.MAX_VALUE : idx;
                })
                .thenComparing((PsiClass psiClass) -> psiClass.getTypeParameters().length * -1)
                .thenComparing(PsiClass::getName)
                .thenComparing(psiClass -> !psiClass.getNavigationElement().isWritable());
        return RepositorySearch.getInstance(project)
                .getRepositories(GlobalSearchScope.allScope(project), true)
                .stream()
                .filter(psiClass -> entityViewSelected ? filterRepositoryClassForEntityView(psiClass) :
                        filterRepositoryClass(psiClass))
                .sorted(comparator)
                .map(PsiClass::getQualifiedName)
                .filter(Objects::nonNull)
                .collect(Collectors.toCollection(LinkedHashSet::new));
    }

    /**
     * Only interfaces that are EntityViewRepository itself or inherit from it are offered for
     * entity views.
     */
    protected boolean filterRepositoryClassForEntityView(PsiClass repositoryClass) {
        if (!repositoryClass.isInterface()) {
            return false;
        }
        return "com.blazebit.persistence.spring.data.repository.EntityViewRepository".equals(repositoryClass.getQualifiedName())
                || InheritanceUtil.isInheritor(repositoryClass, "com.blazebit.persistence.spring.data.repository.EntityViewRepository");
    }

    protected boolean filterRepositoryClass(@NotNull PsiClass repositoryClass) {
        if (!repositoryClass.isInterface()) {
            return false;
        }
        String packageName = ClassUtil.extractPackageName(repositoryClass.getQualifiedName());
        if (packageName == null) {
            return false;
        }
        // Null here means the package is outside org.springframework.data; such an interface is
        // kept only when the dialog has a fixed store and it inherits from that store's general
        // repository interface.
        String libPackage = StringUtil.substringAfter(packageName, "org.springframework.data.");
        if (libPackage == null) {
            return entityType != null && InheritanceUtil.isInheritor(repositoryClass, entityType.getGeneralRepositoryClassFqn());
        }
        // Reactive and coroutine parents are dropped when the library they need is missing from
        // the project.
        if (!hasRequiredRepositoryClass(repositoryClass)) {
            return false;
        }
        // For org.springframework.data.jpa.repository, libPackage is "jpa.repository" and libName
        // is "jpa"; for the core org.springframework.data.repository package, libPackage is
        // "repository", which has no ".repository", so libName is empty or null and the interface
        // is kept for every store.
        String libName = StringUtil.substringBefore(libPackage, ".repository");
        if (StringUtil.isEmpty(libName)) {
            return true;
        }
        // With no fixed store, a selected entity narrows parents to its own store's package; with
        // nothing selected, any known store's package is accepted.
        if (entityType == null) {
            PojoBean selectedEntity = getSelectedEntity();
            if (selectedEntity != null) {
                DomainEntityType selectedEntityType = getSelectedEntityType();
                return selectedEntityType != null && selectedEntityType.getSpringDataPackageName().equals(libName);
            }
            return DomainEntityType.getEntries().stream().anyMatch(type -> type.getSpringDataPackageName().equals(libName));
        }
        return entityType.getSpringDataPackageName().equals(libName);
    }

    @Nullable
    private DomainEntityType getSelectedEntityType() {
        PojoBean selectedEntity = getSelectedEntity();
        if (selectedEntity instanceof EntityPojoBean) {
            return DomainEntityType.JPA;
        }
        if (selectedEntity instanceof MongoPojoBean) {
            return DomainEntityType.MONGODB;
        }
        if (selectedEntity instanceof ElasticsearchPojoBean) {
            return DomainEntityType.ELASTICSEARCH;
        }
        if (selectedEntity instanceof JdbcPojoBean) {
            return DomainEntityType.JDBC;
        }
        return null;
    }

    protected boolean hasRequiredRepositoryClass(PsiClass repositoryClass) {
        GlobalSearchScope searchScope = GlobalSearchScope.allScope(project);
        for (Map.Entry<String, List<String>> entry : requiredClassToRepositories.entrySet()) {
            for (String repositoryFqn : entry.getValue()) {
                // The false argument makes an interface count as inheriting from itself, so
                // ReactiveCrudRepository itself is checked as well as its subtypes.
                if (!InheritanceUtil.isInheritor(repositoryClass, false, repositoryFqn)) {
                    continue;
                }
                // Decided by the first listed interface the class inherits from; interfaces
                // unrelated to any entry fall through to true.
                return JavaPsiFacade.getInstance(project).findClass(entry.getKey(), searchScope) != null;
            }
        }
        return true;
    }

    private List<PojoBean> getEntitiesWithoutRepositories() {
        RepositorySearch repositorySearch = RepositorySearch.getInstance(project);
        // Collects the canonical domain type of every existing repository found as a PsiClassImpl;
        // entities whose qualified name is in this set are left out of the bulk table.
        Set<String> entityFqnsWithRepo = repositorySearch
                .getRepositories(GlobalSearchScope.allScope(project), false)
                .stream()
                .filter(item -> item instanceof PsiClassImpl)
                .map(repository -> {
                    PsiClassType psiClassType = repositorySearch.getDomainType(repository::getSuperTypes);
                    return psiClassType == null ? null : psiClassType.getCanonicalText();
                })
                .filter(Objects::nonNull)
                .collect(Collectors.toSet());
        List<PojoBean> result = new ArrayList<>();
        // Walks the combo's items, so only entities that passed getRepositoryEntities can appear
        // in the table.
        for (int i = 0; i < entityField.getItemCount(); i++) {
            PojoBean entityItem = (PojoBean) ((EntryModel) entityField.getItemAt(i)).getItem();
            if (entityItem != null && !entityFqnsWithRepo.contains(entityItem.getFqn())) {
                result.add(entityItem);
            }
        }
        return result;
    }

    /**
     * Null does nothing; one entity is selected in both the combo and the table; several are
     * selected in the table only; an empty list only reorders.
     */
    public void selectEntities(@Nullable List<PojoBean> entities) {
        if (entities == null) {
            return;
        }
        if (entities.size() == 1) {
            PojoBean entity = entities.get(0);
            entityField.selectPojoBean(entity);
            table.selectItem(entity);
        } else if (entities.size() > 1) {
            entities.forEach(table::selectItem);
        }
        table.reorder();
    }

    public void selectEntity(PojoBean entity) {
        entityField.selectPojoBean(entity);
        table.selectItem(entity);
        table.reorder();
    }

    @Override
    protected void setupTopPanel() {
        //No need to implement
    }

    /**
     * Only a non-empty saved parent is applied; otherwise the current selection stays.
     */
    private void initParentField() {
        String lastSelectedParent = projectConfig.newRepositoryParent;
        if (StringUtil.isNotEmpty(lastSelectedParent)) {
            parentField.setSelectedItem(lastSelectedParent);
        }
    }

    @NotNull
    private DropDownLink<String> createDropDownLink() {
        // Picking an item in the link calls changeMode with the picked text.
        DropDownLink<String> dropDownLink = new DropDownLink<>(mode, Arrays.asList(SINGLE_MODE, BULK_MODE), this::changeMode);
        dropDownLink.setBorder(BorderFactory.createEmptyBorder());
        return dropDownLink;
    }

    public void changeMode(@NotNull String selectedMode) {
        // Bulk mode shows the table and filter and hides the entity and class-name rows; Single
        // mode does the reverse.
        boolean isBulkMode = selectedMode.equals(BULK_MODE);
        repositoryTablePanel.setVisible(isBulkMode);
        filterComponent.setVisible(isBulkMode);
        setVisible(entityFieldId, !isBulkMode);
        setVisible(classNameFieldId, !isBulkMode);
        if (isBulkMode) {
            // The entity chosen in Single mode is carried into the table so switching modes keeps
            // it selected.
            PojoBean selectedEntity = entityField.getSelectedPojoBean();
            if (selectedEntity != null) {
                table.selectItem(selectedEntity);
            }
            table.reorder();
        }

        // Resizes only on a real change, so re-applying the current mode from setupComponents
        // leaves the size alone.
        if (!selectedMode.equals(mode)) {
            resize(isBulkMode);
        }

        mode = selectedMode;
        dropDownModeLink.setText(selectedMode);
    }

    private void resize(Boolean expand) {
        Dimension dialogSize = getSize();
        // Expanding adds room for the visible rows plus one, the header and the filter, minus the
        // two hidden rows; e.g. 10 rows of 20 px, a 25 px header, a 30 px filter and two 30 px
        // rows give 220 + 25 + 30 - 60 = 215.
        int extraHeight = (table.getVisibleRowCount() + 1) * table.getRowHeight() + table.getTableHeader().getHeight()
                + filterComponent.getHeight() - entityField.getHeight() - classNameField.getHeight();
        if (!expand) {
            // Collapsing always shrinks by a fixed 500 pixels rather than the computed amount.
            extraHeight = -500;
        }
        setSize(dialogSize.width, dialogSize.height + extraHeight);
        repaint();
    }

    @Override
    @Nullable
    public JComponent getPreferredFocusedComponent() {
        // Focus goes to the entity combo until an entity is chosen, then to the class-name field.
        return entityField.getSelectedPojoBean() == null ? entityField : classNameField;
    }

    @Override
    @NotNull
    protected List<ValidationInfo> doValidateAll() {
        // In Bulk mode a package error is returned alone, then a missing language choice alone;
        // only when both pass are name and parent checks combined.
        if (mode.equals(BULK_MODE)) {
            ValidationInfo packageValidation = validatePackage(getPackageName(), targetPackageField);
            if (packageValidation != null) {
                return Collections.singletonList(packageValidation);
            } else if (getLanguageRadioButtonPanel().shouldBeAdded() && getLanguageRadioButtonPanel().getSelectedItem() == null) {
                return Collections.singletonList(new ValidationInfo(EntityResourceBundle.message("Validation.language.null"),
                        getLanguageRadioButtonPanel()));
            } else {
                return Stream.of(validateRepositoryNames(), validateParent())
                        .filter(Objects::nonNull)
                        .toList();
            }
        }

        // Single mode adds the parent and entity checks to the inherited ones, such as class-name
        // checks.
        return Stream.concat(super.doValidateAll().stream(),
                        Stream.of(validateParent(), validateEntity())).filter(Objects::nonNull)
                .toList();
    }

    @Override
    protected String getClassNameErrorMessage() {
        return EntityResourceBundle.message("Validation.repositoryExists");
    }

    private ValidationInfo validateEntity() {
        PojoBean selectedEntity = getSelectedEntity();
        if (selectedEntity == null) {
            return new ValidationInfo(MainResourceBundle.message("field.required", "Entity"), entityField);
        }
        return validateEntityPojo(selectedEntity);
    }

    @Nullable
    private ValidationInfo validateEntityPojo(PojoBean selectedEntity) {
        if (selectedEntity instanceof EntityPojoBean) {
            // getRepositoryEntities already drops embeddables from the list; this check rejects a
            // selection that still is one.
            if (((EntityPojoBean) selectedEntity).getEntity().isEmbeddable()) {
                return new ValidationInfo(
                        EntityResourceBundle.message("Validation.invalidRepoEntityType", selectedEntity.getClassName()),
                        entityField
                );
            }
        }
        return null;
    }

    @Nullable
    private ValidationInfo validateParent() {
        Object parentValue = parentField.getSelectedItem();
        if (parentValue == null) {
            return new ValidationInfo(MainResourceBundle.message("field.required", "Parent"), parentField);
        }
        return null;
    }

    @Nullable
    private ValidationInfo validateRepositoryNames() {
        List<EntityRepositoryNode> selectedNodes = table.getSelectedNodes();
        if (selectedNodes.isEmpty()) {
            // Built without a component, since the error concerns the table selection as a whole.
            return new ValidationInfo(EntityResourceBundle.message("Validation.select.repository"));
        }
        for (EntityRepositoryNode node : selectedNodes) {
            // Each row's name is checked against the chosen package, and the first clash stops the
            // loop.
            ValidationInfo uniquenessValidationInfo = validateElementUniqueness(getPackageName(), node.getRepositoryName()
                    , EntityResourceBundle.message("Validation.repositoryExists.name", node.getRepositoryName()), null);
            if (uniquenessValidationInfo != null) {
                return uniquenessValidationInfo;
            }
        }
        return null;
    }

    @Override
    protected void doOKAction() {
        // Commits edits made in the table, such as changed repository names, before they are
        // validated and used.
        table.apply();
        List<ValidationInfo> infoList = doValidateAll();
        if (infoList.isEmpty()) {
            super.doOKAction();
        } else {
            // On errors the dialog stays open, shows them and keeps re-validating as the user
            // edits.
            updateErrorInfo(infoList);
            startTrackingValidation();
        }
    }

    @Nullable
    private String generateRepositoryClassName() {
        PojoBean selectedEntity = getSelectedEntity();
        if (selectedEntity == null) {
            return null;
        }
        String packageValue = targetPackageField.getText();
        // Entity simple name plus "Repository", made unique in the current target package; e.g.
        // Order gives OrderRepository, or a variant if that name is taken there.
        return generateUniqueName(packageValue, selectedEntity.getClassName() + "Repository");
    }

    @Nullable
    public PojoBean getSelectedEntity() {
        return entityField.getSelectedPojoBean();
    }

    @Override
    protected @Nullable List<PsiFile> createResult() {
        List<PsiFile> result = new ArrayList<>();
        // Bulk mode creates one file per selected table row using each row's own name; Single mode
        // creates one file from the combo and name field.
        if (mode.equals(BULK_MODE)) {
            List<EntityRepositoryNode> selectedNodes = table.getSelectedNodes();
            selectedNodes.forEach(node -> {
                String className = node.getRepositoryName();
                RepositoryCreator.Repository repositoryModel = createModel(className, node.getEntity());
                result.add(createRepositoryClass(repositoryModel));
            });
        } else {
            RepositoryCreator.Repository repository = createSingleRepoModel();
            result.add(createRepositoryClass(repository));
        }
        // Runs after creation, so the remembered parent and specification option reflect what was
        // actually generated.
        saveSettings();
        return result;
    }

    @NotNull
    protected RepositoryCreator.Repository createSingleRepoModel() {
        PojoBean selectedEntity = getSelectedEntity();
        // Throws NullPointerException with this message if no entity is selected; validateEntity
        // normally stops that case first.
        Preconditions.checkNotNull(selectedEntity, "Repository entity is null");
        String className = classNameField.getText();
        return createModel(className, selectedEntity);
    }

    protected void saveSettings() {
        // The specification option is remembered only for JPA dialogs.
        if (entityType == DomainEntityType.JPA) {
            repositoryUiManager.setRepositorySpecification(jpaSpecificationField.isSelected());
        }

        Object selectedItem = parentField.getSelectedItem();
        if (selectedItem != null) {
            String selectedParentFqn = selectedItem.toString();
            // Listed standard parents are always remembered; any other parent only if it is a
            // @NoRepositoryBean interface other than EntityViewRepository, so a concrete
            // repository chosen as parent is not stored.
            if (mainRepositoryParentFqns.contains(selectedParentFqn)) {
                projectConfig.newRepositoryParent = selectedParentFqn;
            } else {
                PsiClass foundRepositoryClass = JavaPsiFacade.getInstance(project)
                        .findClass(selectedParentFqn, GlobalSearchScope.allScope(project));
                if (foundRepositoryClass != null
                        && foundRepositoryClass.hasAnnotation("org.springframework.data.repository.NoRepositoryBean")
                        && !Objects.equals(foundRepositoryClass.getQualifiedName(),
                        "com.blazebit.persistence.spring.data.repository.EntityViewRepository")) {
                    projectConfig.newRepositoryParent = selectedParentFqn;
                }
            }
        }
    }

    private PsiFile createRepositoryClass(RepositoryCreator.Repository repository) {
        return RepositoryCreator.getInstance(project)
                .create(repository, getSelectedDirectory(), getGenerationLanguage());
    }

    @NotNull
    private RepositoryCreator.Repository createModel(String className, PojoBean entity) {
        RepositoryCreator.Repository repository = new RepositoryCreator.Repository();
        repository.className = className;
        repository.packageName = targetPackageField.getText();
        Object selectedRepository = parentField.getSelectedItem();
        // Falls back to the base Repository interface when no parent is selected.
        repository.repositoryFqn = Objects.toString(selectedRepository, "org.springframework.data.repository.Repository");
        repository.entity = entity;
        // Specification support needs the dialog's fixed store to be JPA; with a null store it is
        // off even for a JPA entity.
        repository.useSpecification = entityType == DomainEntityType.JPA && jpaSpecificationField.isSelected();
        // True only when the checkbox was added to the layout (it has a parent), is visible and is
        // checked.
        repository.addRevisionRepositoryAsParent = revisionRepositoryField.isVisible() && revisionRepositoryField.getParent() != null && revisionRepositoryField.isSelected();
        return repository;
    }

    private void addSpecificComponents() {
        // Only JPA dialogs get the checkbox row, and the revision option only appears in Envers
        // projects.
        if (entityType == DomainEntityType.JPA) {
            if (HProjectUtils.isHibernateEnversProject(project)) {
                checkBoxPanel.add(revisionRepositoryField);
                checkBoxPanel.add(Box.createRigidArea(new JBDimension(8, 0)));
            }
            checkBoxPanel.add(jpaSpecificationField);
            getMainPanel().add(checkBoxPanel, new CC().pushX().spanX());
        }
    }

    @Override
    protected String getPackageRecentKey() {
        return RECENT_KEY;
    }

    @Override
    @Nullable
    @NonNls
    protected String getHelpId() {
        return JpaHelpConstants.PluginDoc.RepositoryCreation;
    }

    @NotNull
    protected JPanel createModePanel() {
        // The separator fills the row and the mode link sits at its right end.
        JPanel panel = new JPanel(new BorderLayout());
        TitledSeparator separator = new TitledSeparator();
        separator.setBorder(JBUI.Borders.empty());
        panel.add(separator, BorderLayout.CENTER);

        JPanel linkPanel = new JPanel(new BorderLayout());
        linkPanel.add(dropDownModeLink, BorderLayout.CENTER);
        panel.add(linkPanel, BorderLayout.EAST);
        return panel;
    }

    protected void addPackageOptions() {
        // Looks first near the selected entity's directory, falling back to the dialog's directory
        // when nothing is selected or the class has no file.
        PsiDirectory entityDir = Optional.ofNullable(entityField.getSelectedPojoBean()).map(PojoBean::getPsiClass)
                .map(PsiElement::getContainingFile).map(PsiFile::getContainingDirectory).orElse(directory);
        // Looks for conventional repository package names in that directory and its parents; if
        // none exist, the entity's own package is offered instead.
        List<String> packages = DefaultPackageUtil.findPackagesInDirectoryAndParents(entityDir, DefaultPackageUtil.DEFAULT_REPOSITORY_PACKAGES);
        if (packages.isEmpty()) {
            PsiPackage entityPackage = JavaDirectoryService.getInstance().getPackage(entityDir);
            if (entityPackage != null) {
                packages.add(entityPackage.getQualifiedName());
            }
        }
        if (!packages.isEmpty()) {
            targetPackageField.addOptions(packages, false);
            // The package text is filled only when blank, so a package typed or chosen by the user
            // is not overwritten.
            if (targetPackageField.getText().isBlank()) {
                packages.stream().findFirst().ifPresent(targetPackageField::setText);
            }
        }
    }

    protected class MyFilterComponent extends FilterComponent {
        public MyFilterComponent() {
            // The first argument keys the saved filter history, which holds up to five entries.
            super("REPOSITORY_CREATION_FILTER_HISTORY", 5);
            setBorder(JBUI.Borders.empty());
        }

        @Override
        public void filter() {
            String filter = getFilter();
            // Each filter change is passed straight to the table, which narrows the rows shown.
            RepositoryCreationDialog.this.table.searchFilter(filter);
        }
    }

    @Override
    protected Predicate<com.intellij.openapi.module.Module> checkModuleForSourceRoot() {
        // With a fixed store, a module qualifies if that store is available in it; otherwise the
        // selected entity's store decides, and with no store known any module qualifies.
        return module -> {
            if (entityType == null) {
                DomainEntityType selectedEntityType = getSelectedEntityType();
                return selectedEntityType == null || selectedEntityType.isAvailable(project, module);
            }
            return entityType.isAvailable(project, module);
        };
    }

    private static String getTitle(DomainEntityType entityType) {
        if (entityType == DomainEntityType.ELASTICSEARCH) {
            return MainResourceBundle.message("ElasticsearchRepositoryCreationDialog.title");
        }
        return MainResourceBundle.message("RepositoryCreationDialog.title");
    }

    private Component createFilterWithToolbar() {
        DefaultActionGroup actionGroup = new DefaultActionGroup();
        actionGroup.add(new SelectAllAction());
        actionGroup.add(new UnselectAllAction());
        ActionToolbar toolbar = ActionManager.getInstance().createActionToolbar("RepositoryBulkCreationToolbar", actionGroup, true);
        // Ties the toolbar's actions to the filter component as their context.
        toolbar.setTargetComponent(filterComponent);
        BorderLayoutPanel panel = new BorderLayoutPanel();
        panel.addToLeft(toolbar.getComponent());
        panel.addToCenter(filterComponent);
        return panel;
    }

    private abstract class BaseSelectionAction extends AnActionButton {

        /**
         * True for select-all, false for unselect-all; the same flag is passed to both table calls
         * below.
         */
        private final boolean selected;

        protected BaseSelectionAction(String text, Icon icon, boolean selected) {
            super(text, icon);
            this.selected = selected;
        }

        @Override
        public void actionPerformed(@NotNull AnActionEvent e) {
            table.changeAllSelection(selected);
        }

        @Override
        public void updateButton(@NotNull AnActionEvent e) {
            // The button's enabled state is taken from table.isAllSelectionState with this
            // action's flag.
            boolean isEnabled = table.isAllSelectionState(selected);
            e.getPresentation().setEnabled(isEnabled);
        }

        @Override
        public @NotNull ActionUpdateThread getActionUpdateThread() {
            // Updates run on the Swing event thread because they read the table's state.
            return ActionUpdateThread.EDT;
        }
    }

    private class SelectAllAction extends BaseSelectionAction {
        public SelectAllAction() {
            super(MainResourceBundle.message("spring.data.repository.bulk.select.all"), AllIcons.Actions.Selectall, true);
        }
    }

    private class UnselectAllAction extends BaseSelectionAction {
        public UnselectAllAction() {
            super(MainResourceBundle.message("spring.data.repository.bulk.unselect.all"), AllIcons.Actions.Unselectall, false);
        }
    }
}
