package com.telsaria.ampjpb.action.creation.entity;

import com.telsaria.ampintellij.multilanguage.LanguageServiceManager;
import com.telsaria.ampjpb.backend.ed.EntityDesignHelper;
import com.telsaria.ampjpb.backend.ed.EntityWriter;
import com.telsaria.ampjpb.backend.ed.annotation.FqnResolverManagerKt;
import com.telsaria.ampjpb.backend.ed.indexing.EntitySearch;
import com.telsaria.ampjpb.backend.events.EntityAddedEvent;
import com.telsaria.ampjpb.backend.events.ExceptionEvent;
import com.telsaria.ampjpb.backend.persistenceunit.PersistenceUnitLoader;
import com.telsaria.ampjpb.config.JpaPluginProjectConfig;
import com.telsaria.ampjpb.config.ProjectState;
import com.telsaria.ampjpb.inspection.fix.RefEntityCreationDialog;
import com.telsaria.ampjpb.model.BaseEntity;
import com.telsaria.ampjpb.model.Datatypes;
import com.telsaria.ampjpb.model.Entity;
import com.telsaria.ampjpb.model.EntityAttribute;
import com.telsaria.ampjpb.model.EntityModel;
import com.telsaria.ampjpb.model.SourceLanguage;
import com.telsaria.ampjpb.util.EntityUtil;
import com.intellij.ide.fileTemplates.FileTemplate;
import com.intellij.ide.fileTemplates.FileTemplateManager;
import com.intellij.ide.fileTemplates.FileTemplateUtil;
import com.intellij.lang.Language;
import com.intellij.lang.java.JavaLanguage;
import com.intellij.openapi.application.Application;
import com.intellij.openapi.application.ApplicationManager;
import com.intellij.openapi.command.WriteCommandAction;
import com.intellij.openapi.components.Service;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.psi.PsiClass;
import com.intellij.psi.PsiClassOwner;
import com.intellij.psi.PsiDirectory;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiFile;
import com.intellij.psi.PsiInvalidElementAccessException;
import com.intellij.psi.xml.XmlFile;
import com.intellij.util.indexing.FileBasedIndex;

import java.util.Arrays;
import java.util.Properties;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

@Service(Service.Level.PROJECT)
public final class EntityCreator  {
    private static final Language KOTLIN = Language.findLanguageByID("kotlin");
    private static final JavaLanguage JAVA = JavaLanguage.INSTANCE;

    public static final String COMMAND_NAME = "Create Entity";
    private static final String JPA_PACKAGE = "JPA_PACKAGE";
    private static final String IS_DB_VIEW = "IS_DB_VIEW";

    private final Application application;
    private final Project project;
    private final PersistenceUnitLoader persistenceUnitLoader;
    private final JpaPluginProjectConfig pluginProjectConfig;

    public EntityCreator(Project project) {
        this.application = ApplicationManager.getApplication();
        this.project = project;
        this.persistenceUnitLoader = PersistenceUnitLoader.getInstance(project);
        this.pluginProjectConfig = JpaPluginProjectConfig.getInstance(project);
    }

    public static EntityCreator getInstance(Project project) {
        return project.getService(EntityCreator.class);
    }

    public @Nullable EntityCreateResult create(@Nullable XmlFile configXml,
                                               @NotNull EntityModel entityModel,
                                               @NotNull PsiDirectory targetDirectory,
                                               @Nullable SourceLanguage generationLanguage) {
        if (application.isWriteAccessAllowed()) {
            return doCreate(configXml, entityModel, targetDirectory, generationLanguage);
        }
        else {
            return WriteCommandAction.writeCommandAction(project).withName(COMMAND_NAME).withGlobalUndo().compute(() ->
                    doCreate(configXml, entityModel, targetDirectory, generationLanguage)
            );
        }
    }

    private @Nullable EntityCreateResult doCreate(@Nullable XmlFile configXml,
                                                    @NotNull EntityModel entityModel,
                                                    @NotNull PsiDirectory targetDirectory,
                                                    @Nullable SourceLanguage generationLanguage) {
        PsiClassOwner entityFile = createEntity(configXml, entityModel, targetDirectory, generationLanguage);
        if (entityFile == null) return null;

        VirtualFile virtualFile = entityFile.getVirtualFile();
        if (virtualFile != null) {
            FileBasedIndex.getInstance().requestReindex(virtualFile);
        }

        new EntityAddedEvent(entityModel).post(project.getMessageBus());

        return new EntityCreateResult(entityFile, entityFile);
    }

    private @Nullable PsiClassOwner createEntity(@Nullable XmlFile configXml,
                                                  @NotNull EntityModel entityModel,
                                                  @NotNull PsiDirectory targetDirectory,
                                                  @Nullable SourceLanguage generationLanguage) {
        FileTemplateManager templateManager = FileTemplateManager.getInstance(project);
        Properties props = templateManager.getDefaultProperties();
        props.setProperty("NAME", entityModel.getClassName());
        props.setProperty(FileTemplate.ATTRIBUTE_PACKAGE_NAME, entityModel.getPackageName());
        props.setProperty(IS_DB_VIEW, String.valueOf(entityModel.isDbView()));
        props.setProperty(JPA_PACKAGE, FqnResolverManagerKt.getJpaPrefix(project, entityModel.getModule()));

        FileTemplate template = templateManager.getJ2eeTemplate(getTemplate(generationLanguage));
        try {
            PsiElement element = FileTemplateUtil.createFromTemplate(template, entityModel.getClassName(), props, targetDirectory);
            EntitySearch entitySearch = EntitySearch.getInstance(project);

            EntityWriter parser = LanguageServiceManager.getInstance(project).getService(element.getContainingFile(), EntityWriter.class);
            assert parser != null;

            prepareModel(entityModel);
            PsiClass entityClass = createdElementToEntityPsi(element);
            if (entityClass == null) {
                return null;
            }
            parser.commitEntityToPsi(entityModel, entityClass);

            Entity compKeyType = entityModel.getCompKeyType();
            if (compKeyType != null && compKeyType.isEmbeddable() && !(compKeyType instanceof BaseEntity) && !compKeyType.hasEqualsAndHashCode()) {
                EntityModel compKeyTypeModel = compKeyType.getModel();
                EntityDesignHelper.addEqualsAndHashCodeMethods(compKeyTypeModel);
                PsiClass parentClass = entitySearch.findEntityPsiClass(compKeyTypeModel);
                parser.commitEntityToPsi(compKeyTypeModel, parentClass);
            }

            ProjectState state = JpaPluginProjectConfig.getInstance(project).getState();
            if(state.generateSerialVersionUID) {
                parser.addSerializableParentIfNeeded(entityClass);
                parser.addSerialVersionUID(entityClass);
            }

            if (configXml != null) {
                EntityUtil.registerEntity(entityClass, configXml);
            }
            return (PsiClassOwner) element.getContainingFile();
        }
        catch (PsiInvalidElementAccessException e) {
            return null;
        }
        catch (Exception e) {
            new ExceptionEvent("Exception while trying to create entity: '" + entityModel.getClassName() + "'", e).post(project);
            return null;
        }
    }

    private void prepareModel(EntityModel entityModel) {
        ProjectState projectState = pluginProjectConfig.getState();
        entityModel.setLombokGetter(projectState.isLombokGetterAndSetter);
        entityModel.setLombokSetter(projectState.isLombokGetterAndSetter);
        entityModel.setLombokToString(projectState.isLombokToString);
        entityModel.setLombokOnlyExplicitlyIncluded(projectState.isLombokOnlyExplicitlyIncluded);
        entityModel.setLombokBuilder(projectState.isLombokBuilder);
        entityModel.setLombokAllArgsConstructor(projectState.isLombokAllArgsConstructor);
        entityModel.setLombokNoArgsConstructor(projectState.isLombokNoArgsConstructor);
    }

    @Nullable
    private PsiClass createdElementToEntityPsi(PsiElement element) {
        if (element instanceof PsiClassOwner && ((PsiClassOwner) element).getClasses().length != 0) {
            return ((PsiClassOwner) element).getClasses()[0];
        }
        else if (element instanceof PsiClass) {
            return (PsiClass) element;
        }
        return null;
    }

    private @NotNull String getTemplate(SourceLanguage generationLanguage) {
        return generationLanguage == SourceLanguage.KOTLIN?
                "com.telsaria.ampjpb.JpaEntity.kt":
                "com.telsaria.ampjpb.JpaEntity.java";
    }

    public static class EntityCreateResult {
        public final PsiClassOwner entity;
        public final PsiFile[] affectedFiles;
        private EntityAttribute.Cardinality cardinality;
        private RefEntityCreationDialog.ReferenceType referenceType;

        public EntityCreateResult(PsiClassOwner entity, PsiFile... affectedFiles) {
            this.entity = entity;
            this.affectedFiles = affectedFiles;
        }

        public EntityAttribute.Cardinality getCardinality() {
            return cardinality;
        }

        public void setCardinality(EntityAttribute.Cardinality cardinality) {
            this.cardinality = cardinality;
        }

        public RefEntityCreationDialog.ReferenceType getReferenceType() {
            return referenceType;
        }

        public void setReferenceType(RefEntityCreationDialog.ReferenceType referenceType) {
            this.referenceType = referenceType;
        }
    }

    @SuppressWarnings("unused")
    public enum IdType {

        LONG("Long", Datatypes.BasicDatatype.Long),
        INTEGER("Integer", Datatypes.BasicDatatype.Integer),
        STRING("String", Datatypes.BasicDatatype.String),
        UUID("UUID", Datatypes.BasicDatatype.UUID),
        EMBEDDED("Embedded");

        private final Datatypes.BasicDatatype dataType;
        private String value;

        IdType(String value) {
            this(value, null);
        }

        IdType(String value, Datatypes.BasicDatatype datatype) {
            this.value = value;
            this.dataType = datatype;
        }

        public Datatypes.BasicDatatype getDataType() {
            return dataType;
        }

        @Override
        public String toString() {
            return value;
        }

        public static @Nullable IdType getByDatatype(Datatypes.BasicDatatype datatype) {
            return Arrays.stream(IdType.values())
                    .filter(it -> it.dataType == datatype)
                    .findFirst()
                    .orElse(null);
        }
    }

    public interface EntityInfo {
        @NotNull
        String getClassName();

        @NotNull
        String getPackageName();

        @Nullable
        Entity getParentEntity();

        @NotNull
        Entity.EntityType getEntityType();
    }

    public static @NotNull EntityModel createEntityModel(@NotNull Project project, @NotNull EntityInfo info) {
        String className = info.getClassName();

        EntityModel entityModel = new EntityModel();
        entityModel.setPackageName(info.getPackageName());
        entityModel.setClassName(className);

        // persistent by default
        entityModel.setPersistentEntity(true);

        Entity parentEntity = info.getParentEntity();
        entityModel.setParent(parentEntity);

        Entity.EntityType entityType = info.getEntityType();
        if (entityType == Entity.EntityType.PERSISTENT) {
            EntityDesignHelper entityDesignHelper = EntityDesignHelper.getInstance(project);
            entityModel.setName(entityDesignHelper.generateEntityName(className));
            entityModel.setTable(entityDesignHelper.generateTableName(className));

            entityModel.setPersistentEntity(true);

            if (parentEntity != null &&
                    EntityDesignHelper.getInheritanceType(parentEntity) == Entity.InheritanceType.SINGLE_TABLE
                    &&  EntityDesignHelper.getPersistentParent(entityModel) != null
                    && !parentEntity.isMappedSuperclass()) {
                entityModel.setTable(null);
            }
        }
        else if (entityType == Entity.EntityType.MAPPED_SUPERCLASS) {
            entityModel.setMappedSuperclass(true);
            entityModel.setPersistentEntity(false);
        }
        else if (entityType == Entity.EntityType.EMBEDDABLE) {
            entityModel.setEmbeddable(true);
            entityModel.setPersistentEntity(false);
        }

        return entityModel;
    }
}
