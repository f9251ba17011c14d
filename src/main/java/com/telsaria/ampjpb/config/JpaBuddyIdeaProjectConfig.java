/*
 * Stores project-level settings, mostly the last choices made in diff, snapshot, changelog-update,
 * reverse-engineering and entity- or repository-creation dialogs. The class is its own persisted
 * state: getState hands this instance to the platform serializer, which writes the public fields
 * to the project XML file. loadState copies a deserialized instance back into this one. Fields
 * carrying @Attribute names are saved under those names rather than the field names, and
 * snapshotDbType goes through a converter. Callers get the single per-project instance through
 * getInstance and read or change its fields directly.
 */
package com.telsaria.ampjpb.config;

import com.telsaria.ampjpb.action.creation.entity.EntityCreator;
import com.telsaria.ampjpb.liquibase.LogLevel;
import com.telsaria.ampjpb.liquibase.action.DiffChangeLogCreationDialog;
import com.telsaria.ampjpb.model.EntityAttribute;
import com.telsaria.ampjpb.model.dbtype.DbType;
import com.telsaria.ampjpb.model.dbtype.DbTypeSerializationConverter;
import com.intellij.openapi.components.PersistentStateComponent;
import com.intellij.openapi.components.Service;
import com.intellij.openapi.components.State;
import com.intellij.openapi.components.Storage;
import com.intellij.openapi.project.Project;
import com.intellij.util.xmlb.XmlSerializerUtil;
import com.intellij.util.xmlb.annotations.Attribute;
import com.intellij.util.xmlb.annotations.XCollection;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

@Service(Service.Level.PROJECT)
@State(
        name = "AmplicodeJpaIdeaProjectConfig",
        storages = @Storage(value = "amplicode-jpa.xml")
)
public final class JpaBuddyIdeaProjectConfig implements PersistentStateComponent<JpaBuddyIdeaProjectConfig> {

    public String liquibaseDirectory;
    public String flywayDirectory;
    /**
     * Source and target default to opposite sides, MODEL against DB, so a first diff compares the
     * model with the database.
     */
    public DiffChangeLogCreationDialog.DiffType sourceDiffType = DiffChangeLogCreationDialog.DiffType.MODEL;
    public DiffChangeLogCreationDialog.DiffType targetDiffType = DiffChangeLogCreationDialog.DiffType.DB;
    /**
     * Boxed flags that start as false; code that reads them must not assume they are non-null
     * after loading.
     */
    public Boolean defaultUnitInitialized = false;
    public Boolean renamerInitialized = false;
    public String sourceDbValue = null;
    public String sourceModelValue = null;
    public String sourceSnapshotValue = null;

    public String targetDbValue = null;
    public String targetSnapshotValue = null;
    //DB or SNAPSHOT
    public boolean isSnapshotDb = true;
    public String snapshotDbValue = null;

    public String snapshotModelValue = null;
    /**
     * DbType needs a custom converter to be stored as an attribute; a new project starts with
     * MYSQL.
     */
    @Attribute(converter = DbTypeSerializationConverter.class)
    public DbType snapshotDbType = DbType.MYSQL;

    public String snapshotDirValue = null;
    public String updateChangeLogPath = null;
    public String updateDbConnectionName = null;
    public LogLevel updateLogLevel = null;
    @Nullable
    public String liquibaseAuthor = null;

    @Nullable
    public String reverseEngineeringLastDbConnectionId = null;

    @Nullable
    public String reLastEntityCreationPackage = null;

    /**
     * Connections that should be reused for db snapshots creation
     */
    @XCollection(propertyElementName = "reUseDbSnapshotConnections", elementName = "dbConnection", valueAttributeName = "id")
    public Set<String> reUseDbSnapshotConnections = new LinkedHashSet<>();

    @Attribute("isSnapshotScratchFile")
    public boolean isSnapshotScratchFile = false;

    @Attribute("ddlActionDbType")
    @Nullable
    public String ddlActionDbTypeId = null;

    @Attribute("migrateIndexesAndConstraints")
    public boolean isMigrateIndexesAndConstraints = false;

    @Attribute("useRecord")
    public boolean useRecord = false;

    @Attribute("isRepositorySpecification")
    public boolean isRepositorySpecification = false;

    @Attribute("reUseTableSchema")
    public boolean reUseTableSchema = false;

    /**
     * The saved attribute name differs from the field name; changing either one would stop
     * existing saved values from loading into this field.
     */
    @Attribute("useNamedParameters")
    public boolean useNamedParametersForQuery = true;

    /**
     * Generate query with named parameters for JPA Repositories
     */
    @Attribute("useNamedParametersForRepoQuery")
    public boolean useNamedParametersForRepoQuery = false;

    /**
     * New entities default to a LONG id generated by a SEQUENCE strategy. Both fields are
     * nullable, so readers must handle null.
     */
    @Nullable
    public EntityCreator.IdType newEntityIdType = EntityCreator.IdType.LONG;

    @Nullable
    public EntityAttribute.GeneratedStrategy newEntityIdStrategy = EntityAttribute.GeneratedStrategy.SEQUENCE;

    @Nullable
    public String newEntitySequenceItemName = null;

    @Attribute("newRepositoryParent")
    @Nullable
    public String newRepositoryParent = null;

    /**
     * Data sources that should be ignored in re engineering dialog
     */
    @XCollection(elementName = "ignoreDs", valueAttributeName = "id")
    public List<String> reIgnoreSlowDbConnections = new ArrayList<>();

    @Attribute("isSplitQueryAnnotation")
    public boolean isSplitQueryAnnotation = true;

    @Attribute("isModifyingTransactionalReadOnly")
    public boolean isModifyingTransactionalReadOnly = false;

    /**
     * Show Basic attributes in Visualization tree of "Go to Entity Graph" action
     */
    @Attribute("isShowBasicAttributesInEntityGraphTree")
    public boolean isShowBasicAttributesInEntityGraphTree = true;

    /**
     * Default tag text that is used until the user stores another value.
     */
    public String tagDatabaseVersion = "v-1.0";

    /**
     * Last value of package used in name suggestion for ExtractSuperClass
     */
    public String packageNameForExtractSuperclass = null;

    @Attribute("isInitGenerateDdl")
    public boolean isInitGenerateDdl = false;

    public String includeToChangelogDirectory = null;

    /**
     * Returns the single service instance created for the given project.
     */
    public static JpaBuddyIdeaProjectConfig getInstance(Project project) {
        return project.getService(JpaBuddyIdeaProjectConfig.class);
    }

    @Nullable
    @Override
    public JpaBuddyIdeaProjectConfig getState() {
        return this;
    }

    @Override
    public void loadState(@NotNull JpaBuddyIdeaProjectConfig state) {
        // Copies field values into this instance instead of replacing it, so callers that already
        // hold the object from getInstance see the loaded values.
        XmlSerializerUtil.copyBean(state, this);
    }
}
