/*
 * Project-level service that generates Spring Data repository files from file templates and hands
 * projection generation to a language-specific ProjectionCreator. create() turns a Repository
 * description into template properties: name, package, parent repository, the specification and
 * no-repository-bean flags, and the entity and id generic arguments. The number of generic
 * arguments follows the type-parameter count of the parent repository class. The file is then
 * created inside a write command, after which the class's supertypes are rewritten when a revision
 * repository is wanted, and references are shortened. getIdType supplies the id type, preferring
 * an @IdClass over the id attribute.
 */
package com.telsaria.ampjpb.action.creation.repository;

import com.telsaria.ampjpb.backend.ed.annotation.attr.JpaAttributeAnnotation;
import com.telsaria.ampjpb.backend.events.ExceptionEvent;
import com.telsaria.ampjpb.model.Datatype;
import com.telsaria.ampjpb.model.Datatypes;
import com.telsaria.ampjpb.model.EntityAttribute;
import com.telsaria.ampjpb.model.EntityPsi;
import com.telsaria.ampjpb.model.SourceLanguage;
import com.telsaria.ampjpb.model.UnknownDatatype;
import com.telsaria.ampjpb.pojo.EntityPojoBean;
import com.telsaria.ampjpb.pojo.PojoBean;
import com.telsaria.ampjpb.pojo.PsiClassPojoBean;
import com.telsaria.ampjpb.reference.TemplateHelper;
import com.telsaria.ampjpb.util.AnnotationParser;
import com.telsaria.ampjpb.util.EntityUtil;
import com.telsaria.ampjpb.util.HProjectUtils;
import com.telsaria.ampjpb.util.HPsiUtil;
import com.telsaria.ampjpb.util.StudioAnnotationUtil;
import com.intellij.ide.fileTemplates.FileTemplate;
import com.intellij.ide.fileTemplates.FileTemplateManager;
import com.intellij.ide.fileTemplates.FileTemplateUtil;
import com.intellij.openapi.command.WriteCommandAction;
import com.intellij.openapi.components.Service;
import com.intellij.openapi.module.ModuleUtil;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.util.Computable;
import com.intellij.psi.JavaPsiFacade;
import com.intellij.psi.PsiClass;
import com.intellij.psi.PsiDirectory;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiFile;
import com.intellij.psi.PsiReferenceList;
import com.intellij.psi.search.GlobalSearchScope;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Optional;
import java.util.Properties;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

@Service(Service.Level.PROJECT)
public final class RepositoryCreator {

    /**
     * Keys under which create() stores values in the template properties, next to NAME and
     * PACKAGE_NAME.
     */
    public static final String ENTITY_FQN = "ENTITY_FQN";
    public static final String ENTITY_GENERIC_EXPR = "ENTITY_GENERIC_EXPR";
    public static final String ENTITY_ID_FQN = "ENTITY_ID_FQN";
    public static final String ID_GENERIC_EXPR = "ID_GENERIC_EXPR";
    public static final String REPOSITORY_FQN = "REPOSITORY_FQN";
    public static final String SPECIFICATION = "SPECIFICATION";
    public static final String NO_REPOSITORY_BEAN = "NO_REPOSITORY_BEAN";

    private final Project project;

    public RepositoryCreator(Project project) {
        this.project = project;
    }

    public static RepositoryCreator getInstance(Project project) {
        return project.getService(RepositoryCreator.class);
    }

    /**
     * Returns null when no ProjectionCreator exists for the language; otherwise it returns that
     * creator's result.
     */
    @Nullable
    public PsiClass createProjection(@NotNull Projection projection, @NotNull PsiDirectory targetDirectory, @NotNull SourceLanguage sourceLanguage) {
        ProjectionCreator projectionCreator = ProjectionCreator.Companion.getInstance(targetDirectory.getProject(),
                sourceLanguage.getLanguage());
        if (projectionCreator != null) {
            return projectionCreator.createProjection(projection, targetDirectory);
        }
        return null;
    }

    /**
     * Returns the created file, or null in two cases: no TemplateHelper exists for the language,
     * or template creation throws. A thrown exception is posted as an ExceptionEvent instead of
     * propagating.
     */
    public PsiFile create(@NotNull Repository repository, @NotNull PsiDirectory targetDirectory, SourceLanguage generationLanguage) {
        FileTemplateManager templateManager = FileTemplateManager.getInstance(project);
        // Starts from the template manager's default properties, and the keys below are added on
        // top of them.
        Properties props = templateManager.getDefaultProperties();
        TemplateHelper templateHelper = TemplateHelper.Companion.getInstance(project, generationLanguage.getLanguage());
        if (templateHelper == null) {
            return null;
        }
        props.setProperty("NAME", repository.className);
        props.setProperty("PACKAGE_NAME", repository.packageName);
        props.setProperty(REPOSITORY_FQN, repository.repositoryFqn);

        // SPECIFICATION is true only when it is requested and JpaSpecificationExecutor is
        // resolvable in the libraries of the target directory's module. A request made for a
        // module without that class yields false.
        boolean useSpecification = false;
        if (repository.useSpecification) {
            com.intellij.openapi.module.Module dirModule = ModuleUtil.findModuleForFile(targetDirectory.getVirtualFile(), project);
            useSpecification = HProjectUtils.isClassAvailableInLibraries(project, dirModule, "org.springframework.data.jpa.repository.JpaSpecificationExecutor");
        }
        props.setProperty(SPECIFICATION, String.valueOf(useSpecification));

        PojoBean entity = repository.entity;
        // A mapped superclass gets NO_REPOSITORY_BEAN=true, and below the repository is made
        // generic in its entity.
        boolean isEntityMappedSuperclass = entity instanceof EntityPojoBean &&
                ((EntityPojoBean) entity).getEntity().isMappedSuperclass();
        props.setProperty(NO_REPOSITORY_BEAN, String.valueOf(isEntityMappedSuperclass));

        PsiClass parentRepoClass = JavaPsiFacade.getInstance(project).findClass(repository.repositoryFqn, GlobalSearchScope.allScope(project));
        // An unresolvable parent repository is assumed to take two type parameters, entity and id.
        // With zero parameters both entity keys are empty; with one parameter only the entity keys
        // are set and both id keys are empty.
        int parentClassParametersCount = parentRepoClass == null ? 2 : parentRepoClass.getTypeParameters().length;
        if (parentClassParametersCount >= 1) {
            String repoEntityGenericExpr = "";
            String parentEntityFqn = entity.getFqn();
            // Example: for a mapped superclass com.x.Base in Java, ENTITY_FQN becomes "T" and
            // ENTITY_GENERIC_EXPR becomes "T extends com.x.Base"; in Kotlin the expression is "T :
            // com.x.Base". For any other entity, ENTITY_FQN is its FQN and the expression is
            // empty.
            if (isEntityMappedSuperclass) {
                parentEntityFqn = "T";
                repoEntityGenericExpr = "T " + (generationLanguage == SourceLanguage.KOTLIN ? ":" : "extends") + " " + entity.getFqn();
            }
            props.setProperty(ENTITY_FQN, parentEntityFqn);
            props.setProperty(ENTITY_GENERIC_EXPR, repoEntityGenericExpr);
        } else {
            props.setProperty(ENTITY_FQN, "");
            props.setProperty(ENTITY_GENERIC_EXPR, "");
        }
        // Type-variable name used when the id type cannot be determined.
        String entityIdFqn = "ID";
        if (parentClassParametersCount >= 2) {
            Datatype idAttrType = getIdType(entity);

            boolean isUnknownIdType = idAttrType == null;
            if (!isUnknownIdType) {
                entityIdFqn = templateHelper.convertType(idAttrType.getFqn(), project);
            }
            // When the id type is unknown, a PsiClassPojoBean gets java.lang.Object or kotlin.Any
            // instead of the type variable; other beans keep "ID".
            if (entity instanceof PsiClassPojoBean && isUnknownIdType) {
                if (generationLanguage == SourceLanguage.JAVA) {
                    entityIdFqn = "java.lang.Object";
                } else {
                    entityIdFqn = "kotlin.Any";
                }
            }

            String repoIdGenericExpr = "";
            // ID_GENERIC_EXPR is "ID" only when the id type is unknown and the entity is a mapped
            // superclass, so the repository declares ID as its own type parameter. In every other
            // case it is empty.
            if (isUnknownIdType && isEntityMappedSuperclass) {
                repoIdGenericExpr = "ID";
            }

            props.setProperty(ENTITY_ID_FQN, entityIdFqn);
            props.setProperty(ID_GENERIC_EXPR, repoIdGenericExpr);
        } else {
            props.setProperty(ENTITY_ID_FQN, "");
            props.setProperty(ID_GENERIC_EXPR, "");
        }

        FileTemplate template = templateManager.getJ2eeTemplate(getTemplate(generationLanguage));
        // Effectively final copy of entityIdFqn, which is required for capture in the lambda
        // below.
        String finalEntityIdFqn = entityIdFqn;
        // Template creation and the later PSI edits run in one write command, so they form a
        // single undoable change made with write access.
        return WriteCommandAction.runWriteCommandAction(project, (Computable<PsiFile>) () -> {
            try {
                PsiElement element = FileTemplateUtil.createFromTemplate(
                        template, repository.className, props, targetDirectory);
                PsiFile containingFile = element.getContainingFile();
                PsiClass repoClass = HPsiUtil.getFirstClass(element.getContainingFile());
                if (repoClass != null) {
                    // The revision parent is applied when it is requested explicitly or when the
                    // parent repository is RevisionRepository itself. The supertype then gets the
                    // revision number type as its third argument.
                    if (repository.addRevisionRepositoryAsParent || repository.repositoryFqn.equals("org.springframework.data.repository.history.RevisionRepository")) {
                        addRevisionRepositoryAsParent(repoClass, templateHelper, entity.getFqn(), finalEntityIdFqn);
                    }
                    PsiReferenceList extendsList = repoClass.getExtendsList();
                    // References are shortened only when the class has an extends list.
                    if (extendsList != null) {
                        templateHelper.shortenReferences(repoClass);
                    }
                }

                return containingFile;
            } catch (Exception e) {
                new ExceptionEvent("Exception while trying to create repository: '" + repository.className + "'", e).post(project);
                return null;
            }
        });
    }

    /**
     * Replaces any RevisionRepository or Repository supertype with RevisionRepository
     * parameterised by entity, id and revision number type. For example, entity com.x.Order, id
     * java.lang.Long and revision type R give RevisionRepository<com.x.Order, java.lang.Long, R>.
     * Removing the supertypes first keeps the class from extending RevisionRepository twice when
     * the template already added it. The entity argument is the entity's own FQN, not the type
     * variable T.
     */
    private void addRevisionRepositoryAsParent(PsiClass repositoryClass, TemplateHelper templateHelper,
                                               String entityFqn, String entityIdFqn) {
        String revisionRepositoryFqn = "org.springframework.data.repository.history.RevisionRepository";
        templateHelper.removeSuperclass(repositoryClass, revisionRepositoryFqn);
        templateHelper.removeSuperclass(repositoryClass, "org.springframework.data.repository.Repository");

        String revisionNumberType = EntityUtil.getRevisionNumberType(project, templateHelper);

        templateHelper.addSuperclass(repositoryClass, revisionRepositoryFqn + "<" + entityFqn + ", " + entityIdFqn + ", " + revisionNumberType + ">");
    }

    @NotNull
    private String getTemplate(SourceLanguage generationLanguage) {
        return generationLanguage == SourceLanguage.KOTLIN ? "com.telsaria.ampjpb.JpaRepository.kt" : "com.telsaria.ampjpb.JpaRepository.java";
    }

    private Datatype getIdType(PojoBean pojoBean) {
        if (pojoBean instanceof EntityPojoBean && ((EntityPojoBean) pojoBean).getEntity() instanceof EntityPsi entity) {
            // @IdClass attribute check
            List<PsiClass> idClasses = Optional.ofNullable(StudioAnnotationUtil.findJpbAnnotation(entity.getPsiClass(), JpaAttributeAnnotation.IdClass))
                    .map(annotation -> AnnotationParser.Companion.getInstance(annotation).getParameterElementsClasses(annotation))
                    .orElse(Collections.emptyList());
            if (!idClasses.isEmpty()) {
                return new UnknownDatatype(idClasses.get(0).getQualifiedName());
            }
        }
        EntityAttribute idAttr;
        if (pojoBean instanceof EntityPojoBean) {
            EntityPojoBean entityPsi = (EntityPojoBean) pojoBean;
            idAttr = entityPsi.getIdGenericResolvedAttributeOrNull();
        } else {
            idAttr = pojoBean.getIdAttributeOrNull();
        }
        // Generic type arguments cannot be primitive, so a primitive id type is replaced by its
        // boxed type through PRIMITIVE_TO_BOXED.
        if (idAttr != null &&
                idAttr.getType() instanceof Datatypes.BasicDatatype && ((Datatypes.BasicDatatype) idAttr.getType()).isPrimitive()) {
            return Datatypes.BasicDatatype.PRIMITIVE_TO_BOXED.get((Datatypes.BasicDatatype) idAttr.getType());
        }
        return idAttr == null ? null : idAttr.getType();
    }

    /**
     * Input for createProjection, passed on to the language-specific ProjectionCreator.
     */
    public static class Projection {
        public String className;
        public String packageName;
        public String attributeOwnerName;
        public String entityFqn;
        public String collectionFqn;

        public List<EntityAttribute> attributes = new ArrayList<>();
        public List<Projection> innerClasses = new ArrayList<>();
        public List<Projection> associatedClasses = new ArrayList<>();
    }

    /**
     * Input for create(): className becomes NAME and the file name, and packageName becomes
     * PACKAGE_NAME. repositoryFqn names the parent repository whose type parameters set how many
     * generic arguments are filled. entity supplies the entity and id types.
     */
    public static class Repository {
        public String className;
        public String packageName;
        public String repositoryFqn;
        public PojoBean entity;
        /**
         * useSpecification is only a request, since create() still checks the module's libraries.
         * addRevisionRepositoryAsParent forces the revision supertype even when repositoryFqn
         * names another interface.
         */
        public boolean useSpecification = false;
        public boolean addRevisionRepositoryAsParent = false;
    }
}
