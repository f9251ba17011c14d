/*
 * Post-processes the Liquibase change sets built from a schema diff so they fit a project's entity
 * model and the comparison database's type. generateChangeSets first removes ignored objects from
 * the shared DiffResult and converts column types through their generation contexts. It then lets
 * the base class build the change sets and passes that one mutable list through a fixed chain of
 * steps that add, merge, strip, remove and reorder change sets. Several steps branch on the
 * comparison database class, and the project-specific steps run only when a snapshot's database is
 * an IntellijDatabase over a JDBC connection. Ids are renumbered last, on copies of the final
 * list.
 */
package liquibase.ext.intellij.command;

import com.telsaria.ampjpb.backend.ed.indexing.EntitySearch;
import com.telsaria.ampjpb.config.LiquibaseChange;
import com.telsaria.ampjpb.config.LiquibaseChangesConfig;
import com.telsaria.ampjpb.db.ddl.LiquibaseGenerator;
import com.telsaria.ampjpb.liquibase.IntellijDatabaseManager;
import com.telsaria.ampjpb.liquibase.LiquibaseGenerationContext;
import com.telsaria.ampjpb.liquibase.LiquibaseGenerationContextRegistry;
import com.telsaria.ampjpb.model.DbIdentifierHelper;
import com.telsaria.ampjpb.pojo.DomainEntitySearch;
import com.telsaria.ampjpb.pojo.PojoBeanUtils;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.util.Pair;
import com.intellij.openapi.util.text.StringUtil;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.UUID;
import java.util.regex.Pattern;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import liquibase.ContextExpression;
import liquibase.Scope;
import liquibase.change.AddColumnConfig;
import liquibase.change.Change;
import liquibase.change.ChangeFactory;
import liquibase.change.ChangeParameterMetaData;
import liquibase.change.ColumnConfig;
import liquibase.change.ConstraintsConfig;
import liquibase.change.DatabaseChange;
import liquibase.change.core.AddColumnChange;
import liquibase.change.core.AddForeignKeyConstraintChange;
import liquibase.change.core.AddNotNullConstraintChange;
import liquibase.change.core.AddPrimaryKeyChange;
import liquibase.change.core.AddUniqueConstraintChange;
import liquibase.change.core.CreateIndexChange;
import liquibase.change.core.CreateTableChange;
import liquibase.change.core.DropColumnChange;
import liquibase.change.core.DropIndexChange;
import liquibase.change.core.DropPrimaryKeyChange;
import liquibase.change.core.DropUniqueConstraintChange;
import liquibase.change.core.ModifyDataTypeChange;
import liquibase.changelog.ChangeSet;
import liquibase.database.Database;
import liquibase.database.core.DB2Database;
import liquibase.database.core.MSSQLDatabase;
import liquibase.database.core.OracleDatabase;
import liquibase.database.jvm.JdbcConnection;
import liquibase.diff.DiffResult;
import liquibase.diff.ObjectDifferences;
import liquibase.diff.output.DiffOutputControl;
import liquibase.diff.output.changelog.ChangeGenerator;
import liquibase.diff.output.changelog.DiffToChangeLog;
import liquibase.diff.output.changelog.UnexpectedObjectChangeGenerator;
import liquibase.ext.intellij.database.IntellijDatabase;
import liquibase.ext.intellij.diff.UnexpectedIndexChangeGenerator;
import liquibase.snapshot.DatabaseSnapshot;
import liquibase.structure.DatabaseObject;
import liquibase.structure.core.Column;
import liquibase.structure.core.Index;
import liquibase.structure.core.Relation;
import liquibase.structure.core.View;

import org.apache.commons.lang3.StringUtils;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Extends Liquibase's DiffToChangeLog: the base class builds the raw change sets and this subclass
 * reshapes them. All fields are set in the constructor, and the post-processing steps share only
 * the change set list passed from one to the next.
 */
class HDiffToChangeLog extends DiffToChangeLog {

    /**
     * The same diff the base class holds; filterDiff mutates its object collections before the
     * base generation reads them.
     */
    private final DiffResult diffResult;
    /**
     * Passed to the index change generator in addDropIndexIfNeed, so generated drop changes use
     * the same output control as the rest.
     */
    private final DiffOutputControl diffOutputControl;
    /**
     * Cast to IntellijDatabase in getProcessedColumnType to read the entities to process.
     */
    private final Database referenceDatabase;
    /**
     * Null when neither snapshot's database is an IntellijDatabase over a JDBC connection; the
     * steps that need the project, generator or generation context return early on null.
     */
    @Nullable
    protected final IntellijDatabase intellijDatabase;
    /**
     * Matches everything after the first hyphen of a change set id, e.g. in "1700-12-drop-indexes"
     * it matches "12-drop-indexes"; restoreIdsOrder replaces that tail with a position number.
     */
    private static final Pattern CHANGESET_ID_REGEX = Pattern.compile("(?<=-).+");

    public HDiffToChangeLog(DiffResult diffResult, DiffOutputControl diffOutputControl, Database referenceDatabase) {
        super(diffResult, diffOutputControl);
        this.diffResult = diffResult;
        this.diffOutputControl = diffOutputControl;
        this.referenceDatabase = referenceDatabase;

        // Must follow the diffResult assignment, because getIntellijDatabase reads both snapshots
        // through that field.
        this.intellijDatabase = getIntellijDatabase();
    }

    @Override
    protected String getChangeSetAuthor() {
        if (intellijDatabase == null) {
            return super.getChangeSetAuthor();
        }

        IntellijDatabaseManager manager = intellijDatabase.getManager();
        if (manager != null && StringUtil.isNotEmpty(manager.getChangeSetAuthor())) {
            return manager.getChangeSetAuthor();
        }
        return super.getChangeSetAuthor();
    }

    @Override
    public List<ChangeSet> generateChangeSets() {

        // Runs before the base class reads the diff, so objects the generation context ignores
        // never produce changes.
        filterDiff();

        // Columns from all three diff categories; the Set keeps each column object once, so none
        // is converted twice.
        Set<Column> columns = new HashSet<>(diffResult.getMissingObjects(Column.class));
        columns.addAll(diffResult.getChangedObjects(Column.class).keySet());
        columns.addAll(diffResult.getUnexpectedObjects(Column.class));
        LiquibaseGenerationContextRegistry contextRegistry = LiquibaseGenerationContextRegistry.getInstance();

        // Only columns tagged with a generationContext UUID attribute are converted: the
        // registered context maps the raw type name to the Liquibase data type written into the
        // changes. Untagged columns keep their snapshot type.
        for (Column column : columns) {
            UUID generationContextId = column.getAttribute("generationContext", UUID.class);
            if (generationContextId == null) {
                continue;
            }
            LiquibaseGenerationContext context = contextRegistry.get(generationContextId);

            String typeName = column.getType().getTypeName();
            column.setType(context.getType(typeName).toLiquibaseDataType(context));
        }

        // Each step below mutates this list in place and their order matters: single-change FK
        // change sets are pruned before compaction merges changes into larger sets, and
        // MSSQLDatabase drop-index sets are added before the steps that remove or place drop-index
        // changes.
        List<ChangeSet> changeSets = super.generateChangeSets();

        addIndexIfNeed(changeSets);

        // Runs before compaction, so a CREATE TABLE for an existing view leaves with its whole
        // change set.
        removeDbViewTables(changeSets);

        removeExcessAddForeignKeyConstraintChange(changeSets);
        compactChangeSetsByGroup(changeSets);
        compactAddFKConstraintAndCreateIndexChangeSet(changeSets);
        compactDropColumnChangeSet(changeSets);
        compactAddColumnChangeSet(changeSets);

        modifyColumnType(changeSets);

        addDropIndexIfNeed(changeSets);

        removeDefaultSchemaName(changeSets);
        removeDropPkConstraintAndIndex(changeSets);
        removeDeleteCascade(changeSets);

        // On DB2Database, index drops that duplicate dropped unique constraints are removed before
        // sortDropIndexChanges places the remaining ones.
        removeDropIndex(changeSets);
        removeHiddenChangesets(changeSets);

        sortDropIndexChanges(changeSets);
        reorderNotNullAndUniqueConstraints(changeSets);
        // Renumbering comes last so ids reflect the final order, including the suffixed ids made
        // by addDropIndexIfNeed.
        return restoreIdsOrder(changeSets);
    }

    /**
     * For each foreign key whose base table belongs to an entity that isJdbcTable accepts, adds a
     * CreateIndexChange on the FK base columns to the same change set, named by the project's
     * generator. Does nothing without the IDE database, its project or its generator.
     */
    private void addIndexIfNeed(List<ChangeSet> changeSets) {
        if (intellijDatabase == null) {
            return;
        }
        LiquibaseGenerator liquibaseGenerator = intellijDatabase.getLiquibaseGenerator();
        Project project = intellijDatabase.getProject();
        if (project == null || liquibaseGenerator == null) return;
        DomainEntitySearch entitySearch = DomainEntitySearch.getInstance(project);

        for (ChangeSet changeSet : changeSets) {
            // New changes are collected and appended after the scan, so the change list is not
            // modified while it is being iterated.
            ArrayList<Change> newIndexes = new ArrayList<>();

            for (Change c : changeSet.getChanges()) {
                if (!(c instanceof AddForeignKeyConstraintChange)) continue;
                AddForeignKeyConstraintChange change = (AddForeignKeyConstraintChange) c;

                String tableName = change.getBaseTableName();
                if (!PojoBeanUtils.isJdbcTable(entitySearch.findByTableName(tableName, EntitySearch.SearchScope.ALL))) {
                    continue;
                }

                CreateIndexChange indexChange = new CreateIndexChange();
                indexChange.setTableName(tableName);
                // The base column names string is used as one column name, both for the index
                // column and for the generated index name.
                Column column = new Column(change.getBaseColumnNames());
                AddColumnConfig addColumnConfig = new AddColumnConfig(column);
                String indexName = liquibaseGenerator.indexName(indexChange.getTableName(), Collections.singletonList(column.getName()));
                indexChange.addColumn(addColumnConfig);
                indexChange.setIndexName(indexName);

                newIndexes.add(indexChange);
            }

            newIndexes.forEach(changeSet::addChange);
        }
    }

    /**
     * Clears an explicit deleteCascade of false on the inline constraints of added columns; true
     * and unset values are left, so only a true value stays set.
     */
    private void removeDeleteCascade(List<ChangeSet> changeSets) {
        for (ChangeSet changeSet : changeSets) {
            for (Change change : changeSet.getChanges()) {
                if (!(change instanceof AddColumnChange)) {
                    continue;
                }
                for (AddColumnConfig columnConfig : ((AddColumnChange) change).getColumns()) {
                    ConstraintsConfig constraints = columnConfig.getConstraints();
                    if (constraints != null && constraints.isDeleteCascade() == Boolean.FALSE) {
                        constraints.setDeleteCascade((Boolean) null);
                    }

                }

            }
        }
    }

    /**
     * On DB2Database, moves each change set that adds NOT NULL to a column in front of the change
     * set holding a unique constraint on that table's columns.
     */
    private void reorderNotNullAndUniqueConstraints(List<ChangeSet> changeSets) {
        DatabaseSnapshot comparisonSnapshot = diffResult.getComparisonSnapshot();
        Database comparisonDatabase = comparisonSnapshot.getDatabase();
        if (!(comparisonDatabase instanceof DB2Database)) {
            // Only on DB2 the NOT NULL changes are moved before the unique constraints on the same columns
            return;
        }

        List<MoveChangeSetInfo> moveChangeSets = new ArrayList<>();
        // Keyed by table name with exact case; the pair keeps the first change set that added a
        // unique constraint to that table and the union of all unique columns seen for it so far.
        Map<String, Pair<ChangeSet, Set<String>>> tableName2UniqueColumns = new HashMap<>();

        for (ChangeSet changeSet : changeSets) {
            List<Change> changes = changeSet.getChanges();

            for (Change change : changes) {
                if (change instanceof AddUniqueConstraintChange) {
                    String tableName = ((AddUniqueConstraintChange) change).getTableName();
                    String columnNames = ((AddUniqueConstraintChange) change).getColumnNames();
                    List<String> columnNameList = liquibase.util.StringUtil.splitAndTrim(columnNames, ",");
                    // Constraints with an empty table name or no columns are not recorded.
                    if (StringUtil.isNotEmpty(tableName) && !columnNameList.isEmpty()) {
                        Set<String> uniqueColumns = tableName2UniqueColumns
                                .computeIfAbsent(tableName, k -> Pair.create(changeSet, new HashSet<>())).second;
                        uniqueColumns.addAll(columnNameList);
                    }
                } else if (change instanceof AddNotNullConstraintChange) {
                    String tableName = ((AddNotNullConstraintChange) change).getTableName();
                    String columnName = ((AddNotNullConstraintChange) change).getColumnName();
                    Pair<ChangeSet, Set<String>> uniqueColumns = tableName2UniqueColumns.get(tableName);
                    if (uniqueColumns != null && StringUtil.isNotEmpty(columnName) &&
                            uniqueColumns.second.contains(columnName)) {
                        moveChangeSets.add(new MoveChangeSetInfo(changeSet, uniqueColumns.first));
                    }
                }
            }
        }
        // Moves are applied after the scan, so the list is not reordered while it is iterated.
        moveChangeSet(changeSets, moveChangeSets);
    }

    /**
     * Builds new change sets whose ids end in their 1-based position: the text after the first
     * hyphen is replaced, so "1700-9" at index 0 becomes "1700-1" and "1700-3-drop-indexes" at
     * index 3 becomes "1700-4". Ids without a hyphen keep their value. The returned list holds
     * copies.
     */
    private List<ChangeSet> restoreIdsOrder(List<ChangeSet> changeSets) {
        List<ChangeSet> result = new ArrayList<>();
        for (int i = 0; i < changeSets.size(); i++) {
            ChangeSet changeSet = changeSets.get(i);
            String newId = CHANGESET_ID_REGEX.matcher(changeSet.getId()).replaceFirst(
                    "" + (i + 1)
            );
            ChangeSet copyChangeSet = copyChangeSet(changeSet, newId);
            // copyChangeSet carries no changes, so they are re-added here in their order.
            changeSet.getChanges().forEach(copyChangeSet::addChange);
            result.add(copyChangeSet);
        }
        return result;
    }

    /**
     * Places each DROP INDEX change set relative to the change set that drops a column of that
     * index: the drop is either removed or moved in front of the column drop. Only indexes found
     * in the comparison snapshot by both name and table are handled.
     */
    private void sortDropIndexChanges(List<ChangeSet> changeSets) {
        DatabaseSnapshot comparisonSnapshot = diffResult.getComparisonSnapshot();
        Database comparisonDatabase = comparisonSnapshot.getDatabase();
        Set<Index> indexes = comparisonSnapshot.get(Index.class);
        if (indexes == null || indexes.isEmpty()) {
            return;
        }

        // One model per change set containing column drops: the table comes from its first
        // DropColumnChange, and the columns are the union over all its drop changes.
        List<DropColumnModel> dropColumnModels = changeSets.stream()
                .map(changeSet -> {
                    List<Change> changes = changeSet.getChanges();
                    String tableName = null;
                    Set<String> columnNames = new HashSet<>();
                    for (Change change : changes) {
                        if (change instanceof DropColumnChange) {
                            if (tableName == null) {
                                tableName = ((DropColumnChange) change).getTableName();
                            }
                            columnNames.addAll(collectDropColumnNames(((DropColumnChange) change)));
                        }
                    }
                    // Change sets without column drops give no model and are filtered out.
                    if (tableName == null || columnNames.isEmpty()) {
                        return null;
                    }
                    DropColumnModel dropColumnModel = new DropColumnModel();
                    dropColumnModel.changeSet = changeSet;
                    dropColumnModel.tableName = tableName;
                    dropColumnModel.columnNames = columnNames;
                    return dropColumnModel;
                })
                .filter(Objects::nonNull)
                .toList();
        if (dropColumnModels.isEmpty()) {
            return;
        }

        List<ChangeSet> toRemoveChangeSets = new ArrayList<>();
        List<MoveChangeSetInfo> moveChangeSets = new ArrayList<>();

        for (int idxChangeSetIdx = 0; idxChangeSetIdx < changeSets.size(); idxChangeSetIdx++) {
            ChangeSet idxChangeSet = changeSets.get(idxChangeSetIdx);
            List<Change> changes = idxChangeSet.getChanges();

            for (Change change : changes) {
                if (!(change instanceof DropIndexChange)) {
                    continue;
                }

                String indexName = ((DropIndexChange) change).getIndexName();
                String indexTableName = ((DropIndexChange) change).getTableName();
                // Index and table names compare through DbIdentifierHelper; indexes without a
                // relation never match.
                Index foundIndex = indexes.stream()
                        .filter(index -> {
                            Relation idxRelation = index.getRelation();
                            return idxRelation != null
                                    && DbIdentifierHelper.compareIdentifier(index.getName(), indexName)
                                    && DbIdentifierHelper.compareIdentifier(idxRelation.getName(), indexTableName);
                        })
                        .findFirst()
                        .orElse(null);
                if (foundIndex == null) {
                    continue;
                }

                DropColumnModel foundDropColumnModel = findDropColumnModel(foundIndex, dropColumnModels);
                if (foundDropColumnModel == null) {
                    continue;
                }

                // The drop is kept and moved on MSSQLDatabase, when the index spans several
                // columns, or when its change set holds other changes. Example: a single-column
                // index on ORDERS.CODE dropped alone at position 6, with ORDERS.CODE dropped at 4,
                // is removed elsewhere, but on MSSQLDatabase set 6 moves to position 4.
                if (comparisonDatabase instanceof MSSQLDatabase || foundIndex.getColumns().size() != 1 || changes.size() != 1) {
                    // Only a drop that comes after the column drop is moved; one already in front
                    // stays where it is.
                    if (idxChangeSetIdx > changeSets.indexOf(foundDropColumnModel.changeSet)) {
                        moveChangeSets.add(new MoveChangeSetInfo(idxChangeSet, foundDropColumnModel.changeSet));
                    }
                } else {
                    // Outside MSSQL a single-column index on a dropped column needs no separate drop change set
                    toRemoveChangeSets.add(idxChangeSet);
                }
            }
        }

        // Removal comes before the moves, so moveChangeSet finds anchor positions in the shortened
        // list.
        changeSets.removeAll(toRemoveChangeSets);
        moveChangeSet(changeSets, moveChangeSets);
    }

    /**
     * Applies moves in order, reading each anchor's position at move time so earlier moves count;
     * a move whose anchor is no longer in the list is skipped. The target is removed and
     * reinserted at the anchor's index, which puts it directly in front of the anchor when it
     * started after it.
     */
    private void moveChangeSet(List<ChangeSet> changeSets, List<MoveChangeSetInfo> moveChangeSetInfos) {
        for (MoveChangeSetInfo moveInfo : moveChangeSetInfos) {
            int anchorIdx = changeSets.indexOf(moveInfo.anchor);
            if (anchorIdx == -1) {
                continue;
            }
            ChangeSet target = moveInfo.target;
            changeSets.remove(target);
            changeSets.add(anchorIdx, target);
        }
    }

    @Nullable
    private DropColumnModel findDropColumnModel(Index index, List<DropColumnModel> models) {
        return models.stream()
                .filter(dropColumnModel -> DbIdentifierHelper.compareIdentifier(dropColumnModel.tableName, index.getRelation().getName())
                        && index.getColumns().stream().anyMatch(idxColumn ->
                        dropColumnModel.columnNames.stream()
                                .anyMatch(dropColumnName -> DbIdentifierHelper.compareIdentifier(idxColumn.getName(), dropColumnName))))
                .findFirst()
                .orElse(null);
    }

    /**
     * Per-change-set summary of column drops, used by sortDropIndexChanges to tie an index to the
     * change set that drops its columns.
     */
    private static class DropColumnModel {
        private String tableName;
        private Set<String> columnNames;
        private ChangeSet changeSet;
    }

    /**
     * On DB2Database, removes every change set holding a DROP INDEX whose name equals, with exact
     * case, a unique constraint dropped anywhere in the list. The whole change set goes, with any
     * other changes it holds.
     */
    private void removeDropIndex(List<ChangeSet> changeSets) {
        DatabaseSnapshot comparisonSnapshot = diffResult.getComparisonSnapshot();
        Database comparisonDatabase = comparisonSnapshot.getDatabase();
        if (!(comparisonDatabase instanceof DB2Database)) {
            return;
        }

        Set<String> dropUniqueConstraintNames = changeSets.stream()
                .flatMap(changeSet -> changeSet.getChanges().stream())
                .filter(change -> change instanceof DropUniqueConstraintChange)
                .map(change -> ((DropUniqueConstraintChange) change).getConstraintName())
                .filter(Objects::nonNull)
                .collect(Collectors.toSet());
        if (dropUniqueConstraintNames.isEmpty()) {
            return;
        }

        List<ChangeSet> toRemoveChangeSets = changeSets.stream()
                .filter(changeSet -> {
                    List<Change> changes = changeSet.getChanges();
                    return changes.stream().anyMatch(change -> change instanceof DropIndexChange && dropUniqueConstraintNames.contains(((DropIndexChange) change).getIndexName()));
                })
                .toList();
        if (toRemoveChangeSets.isEmpty()) {
            return;
        }

        changeSets.removeAll(toRemoveChangeSets);
    }

    /**
     * Removes change sets whose changes are all marked hidden in the project's change
     * configuration, found by each change class's DatabaseChange tag name. A change with no
     * matching configuration keeps its set; a change set with no changes satisfies allMatch and is
     * removed.
     */
    private void removeHiddenChangesets(List<ChangeSet> changeSets) {
        if (intellijDatabase == null) {
            return;
        }
        LiquibaseChangesConfig liquibaseChangesConfig = LiquibaseChangesConfig.getInstance(intellijDatabase.getProject());
        List<ChangeSet> toRemoveChangeSets = changeSets.stream()
                .filter(changeSet -> {
                    List<Change> changes = changeSet.getChanges();
                    return changes.stream().allMatch(change -> {
                        String changeName = change.getClass().getAnnotation(DatabaseChange.class).name();
                        LiquibaseChange changeConfig = liquibaseChangesConfig.findChangeByTagName(changeName);
                        return changeConfig != null && liquibaseChangesConfig.isChangeHidden(changeConfig);
                    });
                })
                .toList();
        changeSets.removeAll(toRemoveChangeSets);
    }

    /**
     * Matches each AddPrimaryKeyChange with primary key drops and index creations on the same
     * table and removes those changes. On MSSQLDatabase the matching drop-PK change sets are kept
     * instead and moved in front of the first column drop of their table.
     */
    private void removeDropPkConstraintAndIndex(List<ChangeSet> changeSets) {
        // remove DropPrimaryKeyChange and related CreateIndexChange if we have AddPkChange
        // else ignore

        List<AddPrimaryKeyChange> addPrimaryKeyChanges = changeSets.stream()
                .flatMap(changeSet -> changeSet.getChanges().stream())
                .filter(change -> change instanceof AddPrimaryKeyChange)
                .map(change -> (AddPrimaryKeyChange) change)
                .toList();
        if (addPrimaryKeyChanges.isEmpty()) {
            return;
        }

        DatabaseSnapshot comparisonSnapshot = diffResult.getComparisonSnapshot();
        Database comparisonDatabase = comparisonSnapshot.getDatabase();
        // On MSSQL the primary key drop is kept and moved before the column drops of its table
        boolean isRequiredDropConstraints = comparisonDatabase instanceof MSSQLDatabase;

        // Keyed by the AddPrimaryKeyChange's table name; a later match for the same table replaces
        // the earlier change set.
        Map<String, ChangeSet> dropPkChangeSets = new HashMap<>();
        List<ChangeSet> toRemoveChangeSets = new ArrayList<>();
        for (int i = 0; i < changeSets.size(); i++) {
            ChangeSet changeSet = changeSets.get(i);
            List<Change> changes = changeSet.getChanges();

            for (AddPrimaryKeyChange addPrimaryKeyChange : addPrimaryKeyChanges) {

                boolean isCreateIndexDetected = false;
                for (Change change : changes) {
                    boolean isDropPkFromAddPk = isDropPkFromAddPk(change, addPrimaryKeyChange);
                    boolean isCreateIdxForAddPk = isCreateIdxForAddPk(change, addPrimaryKeyChange);
                    if (isDropPkFromAddPk || isCreateIdxForAddPk) {

                        if (isDropPkFromAddPk && isRequiredDropConstraints) {
                            dropPkChangeSets.put(addPrimaryKeyChange.getTableName(), changeSet);
                        } else {
                            // A change set holding only this change is dropped whole; otherwise it
                            // is replaced in the list by a copy without the change.
                            if (changes.size() <= 1) {
                                toRemoveChangeSets.add(changeSet);
                            } else {
                                changeSets.set(i, copyChangeSetWithoutChange(changeSet, change));
                            }
                            // Records whether any index matching this primary key was removed, for
                            // the OracleDatabase step below.
                            if (!isCreateIndexDetected) {
                                isCreateIndexDetected = isCreateIdxForAddPk;
                            }
                        }
                    }
                }

                if (isCreateIndexDetected && comparisonDatabase instanceof OracleDatabase) {
                    // setForIndexName works only for the Oracle
                    addPrimaryKeyChange.setForIndexName(null);
                }
            }
        }

        changeSets.removeAll(toRemoveChangeSets);

        // Example: a drop-PK for ORDERS at position 7 and the first ORDERS column drop at position
        // 3 move the drop-PK set to position 3, ahead of the column drop; table names compare
        // ignoring case.
        for (Map.Entry<String, ChangeSet> dropPkChangeSet : dropPkChangeSets.entrySet()) {
            String tableName = dropPkChangeSet.getKey();
            int anchorIdx = -1;
            for (int i = 0; i < changeSets.size(); i++) {
                ChangeSet changeSet = changeSets.get(i);
                if (changeSet.getChanges().stream()
                        .anyMatch(change -> change instanceof DropColumnChange &&
                                StringUtil.equalsIgnoreCase(((DropColumnChange) change).getTableName(), tableName))
                ) {
                    anchorIdx = i;
                    break;
                }
            }

            if (anchorIdx >= 0) {
                ChangeSet targetChangeSet = dropPkChangeSet.getValue();
                int targetIdx = changeSets.indexOf(targetChangeSet);
                if (targetIdx > anchorIdx) {
                    changeSets.remove(targetChangeSet);
                    changeSets.add(anchorIdx, targetChangeSet);
                }
            }
        }
    }

    /**
     * True for a CreateIndexChange on the primary key's table, ignoring case, whose name equals
     * the PK constraint name or that name with an IX_ prefix, e.g. PK_ORDERS or IX_PK_ORDERS.
     */
    private boolean isCreateIdxForAddPk(Change change, AddPrimaryKeyChange addPrimaryKeyChange) {
        if (change instanceof CreateIndexChange) {
            CreateIndexChange indexChange = (CreateIndexChange) change;
            String addPkConstraintName = addPrimaryKeyChange.getConstraintName();
            String idxName = indexChange.getIndexName();
            return StringUtil.equalsIgnoreCase(addPrimaryKeyChange.getTableName(), indexChange.getTableName())
                    && (
                    StringUtil.equalsIgnoreCase(addPkConstraintName, idxName)
                            || StringUtil.equalsIgnoreCase("IX_" + addPkConstraintName, idxName)
            );
        }
        return false;
    }

    /**
     * True for any DropPrimaryKeyChange on the same table, ignoring case; constraint names are not
     * compared.
     */
    private boolean isDropPkFromAddPk(Change change, AddPrimaryKeyChange addPrimaryKeyChange) {
        return change instanceof DropPrimaryKeyChange &&
                StringUtil.equalsIgnoreCase(addPrimaryKeyChange.getTableName(), ((DropPrimaryKeyChange) change).getTableName());
    }

    /**
     * Clears schema names in two passes: first every schema-named parameter equal to the IDE
     * database's placeholder schema, then the comparison database's default schema, unless that is
     * empty or the database is set to output it.
     */
    private void removeDefaultSchemaName(List<ChangeSet> changeSets) {
        DatabaseSnapshot comparisonSnapshot = diffResult.getComparisonSnapshot();
        Database comparisonDatabase = comparisonSnapshot.getDatabase();
        String defaultSchemaName = comparisonDatabase.getDefaultSchemaName();
        if (intellijDatabase != null) {
            // The entity model's placeholder schema (JPA_BUDDY) names no real schema: it is never written.
            String placeholder = intellijDatabase.getDefaultSchemaName();
            changeSets.stream()
                    .flatMap(changeSet -> changeSet.getChanges().stream())
                    .forEach(change -> Scope.getCurrentScope().getSingleton(ChangeFactory.class).getChangeMetaData(change).getParameters().values().stream()
                            .filter(field -> field.getParameterName().endsWith("chemaName") && Objects.equals(field.getCurrentValue(change), placeholder))
                            .forEach(field -> field.setValue(change, null)));
        }
        if (StringUtil.isEmpty(defaultSchemaName) || comparisonDatabase.getOutputDefaultSchema()) {
            return;
        }

        changeSets.stream()
                .flatMap(changeSet -> changeSet.getChanges().stream())
                .forEach(change -> {

                    // Only the first name in this order that the change's metadata declares is
                    // compared and cleared; e.g. a change declaring both schemaName and
                    // forIndexSchemaName has only schemaName checked.
                    ChangeParameterMetaData fieldMetaData = Stream.of("schemaName", "baseTableSchemaName",
                                    "referencedTableSchemaName", "existingTableSchemaName", "newTableSchemaName",
                                    "forIndexSchemaName"
                            )
                            .map(propName -> Scope.getCurrentScope().getSingleton(ChangeFactory.class).getChangeMetaData(change).getParameters().get(propName))
                            .filter(Objects::nonNull)
                            .findFirst()
                            .orElse(null);
                    if (fieldMetaData == null || !Objects.equals(fieldMetaData.getCurrentValue(change), defaultSchemaName)) {
                        return;
                    }
                    fieldMetaData.setValue(change, null);
                });
    }

    /**
     * Removes the objects the generation context ignores from the diff's unexpected, missing and
     * changed collections. Each loop iterates a copy, so removing from the live collection does
     * not disturb the iteration.
     */
    private void filterDiff() {
        if (intellijDatabase == null) {
            // Nothing to filter
            return;
        }
        LiquibaseGenerationContext generationContext = intellijDatabase.getGenerationContext();
        for (DatabaseObject object : new ArrayList<>(diffResult.getUnexpectedObjects())) {
            if (generationContext.isIgnoreDatabaseObject(object)) {
                diffResult.getUnexpectedObjects().remove(object);
            }
        }

        for (DatabaseObject object : new ArrayList<>(diffResult.getMissingObjects())) {
            if (generationContext.isIgnoreDatabaseObject(object)) {
                diffResult.getMissingObjects().remove(object);
            }
        }

        for (Iterator<Map.Entry<DatabaseObject, ObjectDifferences>> iterator = new HashMap<>(diffResult.getChangedObjects()).entrySet().iterator(); iterator.hasNext(); ) {
            Map.Entry<DatabaseObject, ObjectDifferences> entry = iterator.next();
            DatabaseObject object = entry.getKey();
            if (generationContext.isIgnoreDatabaseObject(object)) {
                diffResult.getChangedObjects().remove(object);
            }
        }
    }

    /**
     * On MSSQLDatabase, inserts in front of each column-dropping change set a new change set that
     * drops the snapshot indexes containing that column, skipping indexes some change set already
     * drops by name.
     */
    private void addDropIndexIfNeed(List<ChangeSet> changeSets) {
        DatabaseSnapshot comparisonSnapshot = diffResult.getComparisonSnapshot();
        Database comparisonDatabase = comparisonSnapshot.getDatabase();
        if (!(comparisonDatabase instanceof MSSQLDatabase)) {
            // Only on MSSQL the indexes on dropped columns get explicit drop changes
            return;
        }

        // Keyed by change set id in insertion order, so the inserts below follow list order;
        // change sets without an id are skipped because they could not be found again.
        Map<String, Set<Index>> toCreateIndexes = new LinkedHashMap<>();
        for (ChangeSet changeSet : changeSets) {
            String changeSetId = changeSet.getId();
            if (StringUtil.isEmpty(changeSetId)) {
                continue;
            }
            for (Change change : changeSet.getChanges()) {
                if (!(change instanceof DropColumnChange)) {
                    continue;
                }
                String columnName = ((DropColumnChange) change).getColumnName();
                // Only the single columnName is read; columns given only in the columns list
                // trigger no index lookup.
                if (StringUtil.isEmpty(columnName)) {
                    continue;
                }

                // Indexes are matched by column name alone, through DbIdentifierHelper.
                Set<Index> indexes = comparisonSnapshot.get(Index.class);
                if (indexes == null) {
                    continue;
                }
                Set<Index> allIndexWithColumnName = indexes.stream()
                        .filter(index ->
                                index.getColumns().stream().
                                        anyMatch(column -> DbIdentifierHelper.compareIdentifier(column.getName(), columnName))
                        )
                        .collect(Collectors.toSet());
                toCreateIndexes.put(changeSetId, allIndexWithColumnName);
            }
        }

        for (Map.Entry<String, Set<Index>> entry : toCreateIndexes.entrySet()) {
            // The position is looked up again here because earlier inserts shift later change
            // sets.
            Pair<Integer, ChangeSet> foundChangeSet = findChangeSetIndexById(changeSets, entry.getKey());
            if (foundChangeSet == null) {
                continue;
            }
            // The copy takes the column-drop change set's settings with the suffix -drop-indexes
            // added to its id; restoreIdsOrder later replaces the suffix with a position.
            ChangeSet newChangeSet = copyChangeSet(foundChangeSet.second, foundChangeSet.second.getId() + "-drop-indexes");

            for (Index index : entry.getValue()) {
                if (changeSets.stream()
                        .anyMatch(changeSet -> changeSet.getChanges().stream().anyMatch(change -> change instanceof DropIndexChange &&
                                StringUtil.equalsIgnoreCase(((DropIndexChange) change).getIndexName(), index.getName())))) {
                    continue;
                }

                // Reuses the unexpected-index generator to build the drop changes for one index
                // from both snapshots' databases.
                UnexpectedIndexChangeGenerator changeGenerator = new UnexpectedIndexChangeGenerator();
                Change[] indexChanges = changeGenerator.fixUnexpected(
                        index,
                        diffOutputControl,
                        diffResult.getReferenceSnapshot().getDatabase(),
                        comparisonDatabase,
                        null
                );
                if (indexChanges != null) {
                    for (Change indexChange : indexChanges) {
                        newChangeSet.addChange(indexChange);
                    }
                }
            }
            if (!newChangeSet.getChanges().isEmpty()) {
                // Inserting at the found position puts the new set directly in front of the column
                // drop, e.g. drop at 4 gives the new set at 4 and the drop moves to 5; an empty
                // new set is not inserted.
                changeSets.add(foundChangeSet.first, newChangeSet);
            }
        }
    }

    /**
     * Returns the first position whose id equals the given one, together with its change set, or
     * null.
     */
    @Nullable
    private Pair<Integer, ChangeSet> findChangeSetIndexById(List<ChangeSet> changeSets, String changeSetId) {
        for (int i = 0; i < changeSets.size(); i++) {
            ChangeSet changeSet = changeSets.get(i);
            if (Objects.equals(changeSet.getId(), changeSetId)) {
                return Pair.create(i, changeSet);
            }
        }
        return null;
    }


    @Override
    protected List<Class<? extends DatabaseObject>> getOrderedOutputTypes(Class<? extends ChangeGenerator> generatorType) {
        List<Class<? extends DatabaseObject>> orderedOutputTypes = super.getOrderedOutputTypes(generatorType);
        if (UnexpectedObjectChangeGenerator.class.isAssignableFrom(generatorType)) {
            // We should drop indexes before drop table
            int indexIdx = orderedOutputTypes.indexOf(Index.class);
            if (indexIdx > 0) {
                Collections.swap(orderedOutputTypes, indexIdx, (indexIdx - 1));
            }
        }
        return orderedOutputTypes;
    }

    @Nullable
    private IntellijDatabase getIntellijDatabase() {
        Database database = diffResult.getReferenceSnapshot().getDatabase();
        if (database instanceof IntellijDatabase && database.getConnection() instanceof JdbcConnection) {
            return (IntellijDatabase) database;
        }

        database = diffResult.getComparisonSnapshot().getDatabase();
        if (database instanceof IntellijDatabase && database.getConnection() instanceof JdbcConnection) {
            return (IntellijDatabase) database;
        }

        return null;
    }

    /**
     * Replaces column types in created tables, added columns, NOT NULL constraints and data type
     * changes with the definition the project's generator gives for that schema, table and column.
     * Empty types are left alone.
     */
    private void modifyColumnType(List<ChangeSet> changeSets) {
        if (intellijDatabase == null) {
            // Nothing to modify
            return;
        }
        LiquibaseGenerator liquibaseGenerator = intellijDatabase.getLiquibaseGenerator();
        if (liquibaseGenerator == null) {
            return;
        }
        for (ChangeSet changeSet : changeSets) {
            for (Change change : changeSet.getChanges()) {
                if (change instanceof CreateTableChange) {
                    CreateTableChange createTableChange = (CreateTableChange) change;
                    modifyColumnType(liquibaseGenerator, createTableChange.getSchemaName(), createTableChange.getTableName(),
                            createTableChange.getColumns());
                } else if (change instanceof AddColumnChange) {
                    AddColumnChange addColumnChange = (AddColumnChange) change;
                    modifyColumnType(liquibaseGenerator, addColumnChange.getSchemaName(), addColumnChange.getTableName(),
                            addColumnChange.getColumns());
                } else if (change instanceof AddNotNullConstraintChange) {
                    AddNotNullConstraintChange addNotNullConstraintChange = (AddNotNullConstraintChange) change;
                    String columnDataType = addNotNullConstraintChange.getColumnDataType();
                    if (StringUtil.isNotEmpty(columnDataType)) {
                        String tableName = addNotNullConstraintChange.getTableName();
                        String schemaName = addNotNullConstraintChange.getSchemaName();
                        addNotNullConstraintChange.setColumnDataType(
                                getProcessedColumnType(liquibaseGenerator, schemaName, tableName,
                                        addNotNullConstraintChange.getColumnName(), columnDataType));
                    }
                } else if (change instanceof ModifyDataTypeChange) {
                    ModifyDataTypeChange modifyDataTypeChange = (ModifyDataTypeChange) change;
                    String newDataType = modifyDataTypeChange.getNewDataType();
                    if (StringUtil.isNotEmpty(newDataType)) {
                        String tableName = modifyDataTypeChange.getTableName();
                        String columnName = modifyDataTypeChange.getColumnName();
                        String schemaName = modifyDataTypeChange.getSchemaName();

                        modifyDataTypeChange.setNewDataType(
                                getProcessedColumnType(liquibaseGenerator, schemaName, tableName, columnName, newDataType));
                    }
                }
            }
        }
    }

    /**
     * Applies the same lookup to each column config that already has a type, passing the config's
     * own name as the column.
     */
    private void modifyColumnType(LiquibaseGenerator liquibaseGenerator, @Nullable String schemaName, String tableName, Collection<? extends ColumnConfig> columnConfigs) {
        for (ColumnConfig columnConfig : columnConfigs) {
            String columnType = columnConfig.getType();
            if (StringUtil.isNotEmpty(columnType)) {
                columnConfig.setType(getProcessedColumnType(liquibaseGenerator, schemaName, tableName, columnConfig.getName(),
                        columnType));
            }
        }
    }

    /**
     * Returns the generator's column definition for the column among the IDE database's entities
     * to process, or the original type when that definition is null or empty.
     */
    @NotNull
    private String getProcessedColumnType(@NotNull LiquibaseGenerator liquibaseGenerator, @Nullable String schemaName,
                                          @NotNull String tableName, @NotNull String columnName, @NotNull String columnType) {
        String mappedType = liquibaseGenerator.getColumnDefinition(schemaName, tableName, columnName,
                ((IntellijDatabase) referenceDatabase).getEntitiesToProcess());
        if (StringUtil.isEmpty(mappedType)) {
            return columnType;
        }
        return mappedType;
    }

    /**
     * Returns the changeSetGroupId attribute of a change set's only change; sets with zero or
     * several changes give null and never join a group.
     */
    private String getSingleChangeGroupId(ChangeSet changeSet) {
        if (changeSet.getChanges().size() != 1) {
            return null;
        }
        Change singleChange = changeSet.getChanges().get(0);
        return singleChange.get("changeSetGroupId", String.class);
    }

    /**
     * Merges single-change change sets sharing a group id into the first such set in list order,
     * appending each later change in order and removing its set. Example: group g at positions 1,
     * 4 and 6 ends as one set at 1 holding three changes.
     */
    private void compactChangeSetsByGroup(List<ChangeSet> changeSets){
        for(int i = 0; i < changeSets.size(); i++){
            ChangeSet currentChangeSet = changeSets.get(i);

            String groupId = getSingleChangeGroupId(currentChangeSet);
            if(StringUtils.isEmpty(groupId)){
                continue;
            }
            for(int j = i + 1; j < changeSets.size(); j++){
                ChangeSet mergeCandidate = changeSets.get(j);
                String mergeCandidateGroupId = getSingleChangeGroupId(mergeCandidate);
                if(groupId.equals(mergeCandidateGroupId)){
                    currentChangeSet.addChange(mergeCandidate.getChanges().get(0));
                    changeSets.remove(j);
                    // Steps back because remove shifted the next candidate into position j.
                    j--;
                }
            }
        }
    }

    // Merges the add-column changes of a table into its first add-column change
    private void compactAddColumnChangeSet(List<ChangeSet> changeSets) {
        // Only the first AddColumnChange in each change set is considered; grouped ones carrying a
        // changeSetGroupId are skipped.
        Map<String, Set<String>> dropChanges = mapAllDropChanges(changeSets);

        Map<String, AddColumnChange> table2FirstAddColumnChange = new HashMap<>();
        List<ChangeSet> toRemoveChangeSets = new ArrayList<>();

        for (int i = 0; i < changeSets.size(); i++) {
            ChangeSet changeSet = changeSets.get(i);
            List<Change> changes = changeSet.getChanges();

            AddColumnChange currentAddColumnChange = findChange(changes, AddColumnChange.class);
            if (currentAddColumnChange != null && currentAddColumnChange.get("changeSetGroupId", String.class) == null) {
                String tableName = currentAddColumnChange.getTableName();
                if (StringUtil.isEmpty(tableName)) {
                    continue;
                }
                // Column names compare with exact case against every drop on the same table.
                Set<String> dropColumns = dropChanges.get(tableName);
                List<AddColumnConfig> currAddColumns = currentAddColumnChange.getColumns();
                if (dropColumns != null && dropColumns.stream()
                        .anyMatch(dropColumnName -> currAddColumns.stream()
                                .anyMatch(addColumnConfig -> Objects.equals(addColumnConfig.getName(), dropColumnName)))
                ) {
                    // Columns that are also dropped keep their change set unchanged
                    continue;
                }

                // The first eligible change per table becomes the target; later ones hand over
                // their columns.
                AddColumnChange firstAddColumnChange = table2FirstAddColumnChange.get(tableName);
                if (firstAddColumnChange == null) {
                    table2FirstAddColumnChange.put(tableName, currentAddColumnChange);
                    continue;
                }
                // remove every subsequent change set
                addColumnConfigs(firstAddColumnChange, currAddColumns);
                // A later change set holding only this change is removed whole; otherwise it is
                // replaced in place by a copy without the moved change.
                if (changes.size() <= 1) {
                    toRemoveChangeSets.add(changeSet);
                } else {
                    changeSets.set(i, copyChangeSetWithoutChange(changeSet, currentAddColumnChange));
                }
            }
        }

        changeSets.removeAll(toRemoveChangeSets);
    }

    /**
     * Appends column configs to the change. If the list rejects additions and nothing was added,
     * the change gets a new modifiable list with the old and new columns; if some columns went in
     * before the failure, the list is left as it is.
     */
    private static void addColumnConfigs(AddColumnChange addColumnChange, List<AddColumnConfig> addColumnConfigs) {
        int sizeBeforeChange = addColumnChange.getColumns().size();
        try {
            addColumnConfigs.forEach(addColumnChange::addColumn);
        } catch (UnsupportedOperationException e) {
            // The column list can be unmodifiable; if nothing was added, replace the whole list
            List<AddColumnConfig> changeColumns = addColumnChange.getColumns();
            if (sizeBeforeChange == changeColumns.size()) {

                List<AddColumnConfig> newColumns = new ArrayList<>(changeColumns);
                newColumns.addAll(addColumnConfigs);
                addColumnChange.setColumns(newColumns);

            }
        }
    }

    /**
     * Maps each table name, exact case, to the union of the column names dropped from it anywhere
     * in the list.
     */
    private Map<String, Set<String>> mapAllDropChanges(List<ChangeSet> changeSets) {
        List<DropColumnChange> allDropChanges = changeSets.stream()
                .flatMap(changeSet -> changeSet.getChanges().stream())
                .filter(change -> change instanceof DropColumnChange)
                .map(change -> (DropColumnChange) change)
                .toList();

        Map<String, Set<String>> result = new HashMap<>();
        for (DropColumnChange dropChange : allDropChanges) {
            String tableName = dropChange.getTableName();
            Set<String> dropColumns = result.computeIfAbsent(tableName, k -> new HashSet<>());
            dropColumns.addAll(collectDropColumnNames(dropChange));
        }
        return result;
    }

    /**
     * Collects both the single columnName and every entry of the columns list; a null columnName
     * is added as null.
     */
    private Set<String> collectDropColumnNames(DropColumnChange dropChange) {
        Set<String> dropColumns = new HashSet<>();
        dropColumns.add(dropChange.getColumnName());
        for (ColumnConfig column : dropChange.getColumns()) {
            dropColumns.add(column.getName());
        }
        return dropColumns;
    }

    /**
     * Moves each later DropColumnChange on a table into the change set holding that table's first
     * one, in list order, so a table's column drops end up together. Only the first
     * DropColumnChange of each set is considered.
     */
    private void compactDropColumnChangeSet(List<ChangeSet> changeSets) {
        Map<String, ChangeSet> table2FirstDropColumnChangeSet = new HashMap<>();
        List<ChangeSet> toRemoveChangeSets = new ArrayList<>();

        for (int i = 0; i < changeSets.size(); i++) {
            ChangeSet changeSet = changeSets.get(i);
            List<Change> changes = changeSet.getChanges();

            DropColumnChange dropColumnChange = findChange(changes, DropColumnChange.class);
            if (dropColumnChange != null) {
                String tableName = dropColumnChange.getTableName();
                if (StringUtil.isEmpty(tableName)) {
                    continue;
                }
                ChangeSet firstDropColumnChangeSet = table2FirstDropColumnChangeSet.get(tableName);
                if (firstDropColumnChangeSet == null) {
                    table2FirstDropColumnChangeSet.put(tableName, changeSet);
                    continue;
                }
                // remove any subsequent change set
                firstDropColumnChangeSet.addChange(dropColumnChange);
                if (changes.size() <= 1) {
                    toRemoveChangeSets.add(changeSet);
                } else {
                    changeSets.set(i, copyChangeSetWithoutChange(changeSet, dropColumnChange));
                }
            }
        }

        changeSets.removeAll(toRemoveChangeSets);
    }

    /**
     * Returns a copy with the same id and settings holding every change except those equal to the
     * given one, in their order.
     */
    private ChangeSet copyChangeSetWithoutChange(ChangeSet changeSet, Change theChange) {
        List<Change> newChanges = changeSet.getChanges().stream()
                .filter(change -> !change.equals(theChange))
                .toList();
        ChangeSet newChangeSet = copyChangeSet(changeSet, null);
        for (Change change : newChanges) {
            newChangeSet.addChange(change);
        }
        return newChangeSet;
    }

    @NotNull
    private ChangeSet copyChangeSet(ChangeSet changeSet, @Nullable String newId) {
        // + Context
        ContextExpression contexts = changeSet.getContextFilter();
        // Contexts are joined with commas; an empty or blank result becomes null, so the copy has
        // no context filter.
        String contextValue = contexts == null ? null : String.join(",", contexts.getContexts());

        // + Labels
        ChangeSet newChangeSet = new ChangeSet(
                newId == null ? changeSet.getId() : newId,
                changeSet.getAuthor(),
                changeSet.isAlwaysRun(),
                changeSet.isRunOnChange(),
                changeSet.getFilePath(),
                StringUtil.nullize(contextValue, true),
                null,
                changeSet.isRunInTransaction(),
                changeSet.getObjectQuotingStrategy(),
                null
        );

        newChangeSet.setCreated(changeSet.getCreated());
        newChangeSet.setLabels(changeSet.getLabels());
        return newChangeSet;
    }

    // Moves the CreateIndexChange for the FK columns into the change set of its AddForeignKeyConstraintChange
    private void compactAddFKConstraintAndCreateIndexChangeSet(List<ChangeSet> changeSets) {
        // For each change set with a foreign key change, the matching CreateIndexChange from
        // another change set is moved in. Its old set is removed if that was its only change, or
        // replaced by a copy without it.
        List<ChangeSet> toRemoveChangeSets = new ArrayList<>();

        for (ChangeSet changeSet : changeSets) {
            List<Change> changes = changeSet.getChanges();
            AddForeignKeyConstraintChange addForeignKeyConstraintChange = findChange(changes, AddForeignKeyConstraintChange.class);
            if (addForeignKeyConstraintChange == null) {
                continue;
            }

            String baseTableName = addForeignKeyConstraintChange.getBaseTableName();
            String baseColumnNames = addForeignKeyConstraintChange.getBaseColumnNames();
            if (StringUtil.isEmpty(baseTableName) || StringUtil.isEmpty(baseColumnNames)) {
                continue;
            }

            // Splits the comma-separated base column names into configs, e.g. "OWNER_ID,SITE_ID"
            // gives two.
            ColumnConfig[] columnConfigs = ColumnConfig.arrayFromNames(baseColumnNames);
            if (columnConfigs.length == 0) {
                continue;
            }

            Pair<ChangeSet, CreateIndexChange> foundIndex = findCreateIndexChange(changeSets, baseTableName, columnConfigs);
            if (foundIndex == null) {
                continue;
            }
            ChangeSet indexChangeSet = foundIndex.first;
            // An index already in the FK's own change set is left in place.
            if (changeSet.equals(indexChangeSet)) {
                continue;
            }
            changeSet.addChange(foundIndex.second);
            // A change set whose only change was the moved index is removed whole.
            if (indexChangeSet.getChanges().size() <= 1) {
                toRemoveChangeSets.add(indexChangeSet);
            } else {
                int indexChangeSetIdx = changeSets.indexOf(indexChangeSet);
                if (indexChangeSetIdx >= 0) {
                    changeSets.set(indexChangeSetIdx, copyChangeSetWithoutChange(indexChangeSet, foundIndex.second));
                } else {
                    toRemoveChangeSets.add(indexChangeSet);
                }
            }
        }

        changeSets.removeAll(toRemoveChangeSets);
    }

    @Nullable
    private Pair<ChangeSet, CreateIndexChange> findCreateIndexChange(List<ChangeSet> changeSets,
                                                                     String baseTableName, ColumnConfig[] fkColumnConfigs) {
        for (ChangeSet changeSet : changeSets) {
            CreateIndexChange createIndexChange = findChange(changeSet.getChanges(), CreateIndexChange.class);
            if (createIndexChange == null || !Objects.equals(baseTableName, createIndexChange.getTableName())) {
                continue;
            }
            Set<String> indexColumns = createIndexChange.getColumns().stream()
                    .map(ColumnConfig::getName)
                    .filter(Objects::nonNull)
                    .map(String::toLowerCase)
                    .collect(Collectors.toSet());
            Set<String> fkColumns = Arrays.stream(fkColumnConfigs)
                    .map(ColumnConfig::getName)
                    .filter(Objects::nonNull)
                    .map(String::toLowerCase)
                    .collect(Collectors.toSet());
            if (indexColumns.equals(fkColumns)) {
                return Pair.create(changeSet, createIndexChange);
            }
        }
        return null;
    }

    /**
     * Removes change sets that create a table whose name equals, ignoring case, a view in the
     * comparison snapshot; runs only with an IDE database.
     */
    private void removeDbViewTables(List<ChangeSet> changeSets) {
        if (intellijDatabase == null) {
            return;
        }
        DatabaseSnapshot comparisonSnapshot = diffResult.getComparisonSnapshot();
        Set<View> views = comparisonSnapshot.get(View.class);
        if (views.isEmpty()) {
            return;
        }

        Set<String> allDbViews = views.stream()
                .map(Relation::getName)
                .collect(Collectors.toSet());

        changeSets.removeIf(changeSet -> {
            for (Change change : changeSet.getChanges()) {
                if (change instanceof CreateTableChange) {
                    if (allDbViews.stream().anyMatch(s -> s
                            .equalsIgnoreCase(((CreateTableChange) change).getTableName()))) {
                        return true;
                    }
                }
            }
            return false;
        });
    }

    /**
     * Removes change sets made of one AddForeignKeyConstraintChange whose constraint name is
     * already declared as foreignKeyName in an added column's inline constraints. Change sets with
     * several changes are kept.
     */
    private void removeExcessAddForeignKeyConstraintChange(List<ChangeSet> changeSets) {
        Set<String> existAddColumnConstraints = new HashSet<>();
        for (ChangeSet changeSet : changeSets) {
            for (Change change : changeSet.getChanges()) {
                if (change instanceof AddColumnChange) {
                    existAddColumnConstraints.addAll(getExistAddColumnConstraints((AddColumnChange) change));
                }
            }
        }

        if (!existAddColumnConstraints.isEmpty()) {
            changeSets.removeIf(changeSet -> {
                List<Change> changes = changeSet.getChanges();
                if (changes.size() != 1) {
                    return false;
                }
                Change change = changes.get(0);
                if (!(change instanceof AddForeignKeyConstraintChange)) {
                    return false;
                } else {
                    return existAddColumnConstraints
                            .contains(((AddForeignKeyConstraintChange) change).getConstraintName());
                }
            });
        }
    }

    /**
     * Returns the first change of the given class, cast to it, or null when there is none.
     */
    private <T extends Change> T findChange(List<Change> changes, Class<T> changeClass) {
        //noinspection OptionalFoundUnassigned,Java8ListFind
        return changes.stream()
                .filter(changeClass::isInstance)
                .findFirst()
                .map(changeClass::cast)
                .orElse(null);
    }

    /**
     * Gathers the non-empty foreignKeyName values from the column constraints of one
     * AddColumnChange.
     */
    private Collection<? extends String> getExistAddColumnConstraints(AddColumnChange change) {
        Set<String> existAddColumnConstraints = new HashSet<>();
        for (AddColumnConfig column : change.getColumns()) {
            ConstraintsConfig constraints = column.getConstraints();
            if (constraints == null) {
                continue;
            }
            String foreignKeyName = constraints.getForeignKeyName();
            if (StringUtil.isNotEmpty(foreignKeyName)) {
                existAddColumnConstraints.add(foreignKeyName);
            }
        }
        return existAddColumnConstraints;
    }

    /**
     * A request to move target into anchor's current position, just ahead of the anchor, applied
     * by moveChangeSet.
     */
    private record MoveChangeSetInfo(ChangeSet target, ChangeSet anchor) {
    }
}
