/*
 * Shared palette data plus the lookups each palette kind must provide. Static constants hold the
 * category names and two fixed item lists: JPA lifecycle callbacks and Liquibase change items. The
 * abstract methods let a subclass choose the contributor for a file and editor, filter items with
 * a predicate, and return entity, attribute and repository-method items. Because the lists are
 * static, every subclass and caller shares the same item instances.
 */
package com.telsaria.ampjpb.ui.toolwindow.palette;

import com.telsaria.ampintellij.msg.ToolWindowResourceBundle;
import com.telsaria.ampintellij.ui.toolwindow.palette.item.Item;
import com.telsaria.ampjpb.JpaIcons;
import com.telsaria.ampjpb.ui.toolwindow.palette.item.LifecycleCallbackItem;
import com.telsaria.ampjpb.ui.toolwindow.palette.item.liquibase.add.AddAutoIncrementItem;
import com.telsaria.ampjpb.ui.toolwindow.palette.item.liquibase.add.AddDefaultValueItem;
import com.telsaria.ampjpb.ui.toolwindow.palette.item.liquibase.add.AddForeignKeyConstraintItem;
import com.telsaria.ampjpb.ui.toolwindow.palette.item.liquibase.add.AddLookupTableItem;
import com.telsaria.ampjpb.ui.toolwindow.palette.item.liquibase.add.AddNotNullConstraintItem;
import com.telsaria.ampjpb.ui.toolwindow.palette.item.liquibase.add.AddPrimaryKeyItem;
import com.telsaria.ampjpb.ui.toolwindow.palette.item.liquibase.add.AddUniqueConstraintItem;
import com.telsaria.ampjpb.ui.toolwindow.palette.item.liquibase.create.CreateIndexItem;
import com.telsaria.ampjpb.ui.toolwindow.palette.item.liquibase.create.CreateProcedureItem;
import com.telsaria.ampjpb.ui.toolwindow.palette.item.liquibase.create.CreateSequenceItem;
import com.telsaria.ampjpb.ui.toolwindow.palette.item.liquibase.create.CreateViewItem;
import com.telsaria.ampjpb.ui.toolwindow.palette.item.liquibase.drop.DropAllForeignKeyConstraintsItem;
import com.telsaria.ampjpb.ui.toolwindow.palette.item.liquibase.drop.DropColumnItem;
import com.telsaria.ampjpb.ui.toolwindow.palette.item.liquibase.drop.DropDefaultValueItem;
import com.telsaria.ampjpb.ui.toolwindow.palette.item.liquibase.drop.DropForeignKeyConstraintItem;
import com.telsaria.ampjpb.ui.toolwindow.palette.item.liquibase.drop.DropIndexItem;
import com.telsaria.ampjpb.ui.toolwindow.palette.item.liquibase.drop.DropNotNullConstraintItem;
import com.telsaria.ampjpb.ui.toolwindow.palette.item.liquibase.drop.DropPrimaryKeyItem;
import com.telsaria.ampjpb.ui.toolwindow.palette.item.liquibase.drop.DropProcedureItem;
import com.telsaria.ampjpb.ui.toolwindow.palette.item.liquibase.drop.DropSequenceItem;
import com.telsaria.ampjpb.ui.toolwindow.palette.item.liquibase.drop.DropTableItem;
import com.telsaria.ampjpb.ui.toolwindow.palette.item.liquibase.drop.DropUniqueConstraintItem;
import com.telsaria.ampjpb.ui.toolwindow.palette.item.liquibase.drop.DropViewItem;
import com.telsaria.ampjpb.ui.toolwindow.palette.item.liquibase.other.CustomChangeItem;
import com.telsaria.ampjpb.ui.toolwindow.palette.item.liquibase.other.DeleteItem;
import com.telsaria.ampjpb.ui.toolwindow.palette.item.liquibase.other.EmptyChangeSetItem;
import com.telsaria.ampjpb.ui.toolwindow.palette.item.liquibase.other.LoadDataItem;
import com.telsaria.ampjpb.ui.toolwindow.palette.item.liquibase.other.LoadUpdateDataItem;
import com.telsaria.ampjpb.ui.toolwindow.palette.item.liquibase.other.ModifyDataTypeItem;
import com.telsaria.ampjpb.ui.toolwindow.palette.item.liquibase.other.SqlFileItem;
import com.telsaria.ampjpb.ui.toolwindow.palette.item.liquibase.other.SqlItem;
import com.telsaria.ampjpb.ui.toolwindow.palette.item.liquibase.rename.RenameColumnItem;
import com.telsaria.ampjpb.ui.toolwindow.palette.item.liquibase.rename.RenameSequenceItem;
import com.telsaria.ampjpb.ui.toolwindow.palette.item.liquibase.rename.RenameTableItem;
import com.telsaria.ampjpb.ui.toolwindow.palette.item.liquibase.rename.RenameViewItem;
import com.telsaria.ampjpb.ui.toolwindow.palette.item.liquibase.root.IncludeAllItem;
import com.telsaria.ampjpb.ui.toolwindow.palette.item.liquibase.root.IncludeItem;
import com.telsaria.ampjpb.ui.toolwindow.palette.item.liquibase.root.PropertyItem;
import com.intellij.openapi.editor.impl.EditorImpl;
import com.intellij.psi.PsiFile;

import java.util.Arrays;
import java.util.List;
import java.util.function.Predicate;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public abstract class ItemComponentsStore {

    /**
     * These six names are looked up in ToolWindowResourceBundle once, when the class is
     * initialized, and stay fixed afterward.
     */
    public static final String LIFECYCLE_CALLBACKS = ToolWindowResourceBundle.message("Palette.category.lifecycleCallbacks");
    public static final String INDEXES_CATEGORY = ToolWindowResourceBundle.message("Palette.category.indexes");
    public static final String NAMED_GRAPHS_CATEGORY = ToolWindowResourceBundle.message("Palette.category.namedGraphs");
    public static final String NAMED_QUERY_CATEGORY = ToolWindowResourceBundle.message("Palette.category.namedQuery");
    public static final String REPOSITORY_METHOD = ToolWindowResourceBundle.message("Palette.category.method");
    public static final String REPOSITORY_QUERY = ToolWindowResourceBundle.message("Palette.category.query");

    /**
     * The Liquibase category names are plain literals and are not looked up in the resource
     * bundle.
     */
    public static final String LIQUIBASE_CREATE = "Create";
    public static final String LIQUIBASE_ADD = "Add";
    public static final String LIQUIBASE_DROP = "Drop";
    public static final String LIQUIBASE_RENAME = "Rename";
    public static final String OTHER_CATEGORY = "Other";

    /**
     * Like the Liquibase names, this category name is a plain literal rather than a bundle lookup.
     */
    public static final String UTILITIES_CATEGORY = "Utilities";

    /**
     * Seven callback items, one per name string, in alphabetical order. Arrays.asList gives a
     * fixed-size list, so set works but add or remove throws UnsupportedOperationException. Each
     * item is one shared instance, so any state it holds is seen by every user of the list.
     */
    public static final List<Item> LIFECYCLE_CALLBACK_ITEMS = Arrays.asList(
            new LifecycleCallbackItem("PostLoad"),
            new LifecycleCallbackItem("PostPersist"),
            new LifecycleCallbackItem("PostRemove"),
            new LifecycleCallbackItem("PostUpdate"),
            new LifecycleCallbackItem("PrePersist"),
            new LifecycleCallbackItem("PreRemove"),
            new LifecycleCallbackItem("PreUpdate")
    );

    /**
     * Thirty-eight items, grouped in this order: 4 create, 7 add, 12 drop, 4 rename, 7 other, then
     * include, include-all, property and empty change set. Iteration follows this order. Include
     * and include-all share the same icon, while the SQL items get their own icons. The list is
     * fixed-size and shares instances, like the callback list.
     */
    public static final List<Item> LIQUIBASE_ITEMS = Arrays.asList(
            new CreateViewItem(),
            new CreateIndexItem(),
            new CreateSequenceItem(),
            new CreateProcedureItem(),

            new AddAutoIncrementItem(),
            new AddDefaultValueItem(),
            new AddNotNullConstraintItem(),
            new AddPrimaryKeyItem(),
            new AddUniqueConstraintItem(),
            new AddForeignKeyConstraintItem(),
            new AddLookupTableItem(),

            new DropAllForeignKeyConstraintsItem(),
            new DropColumnItem(),
            new DropDefaultValueItem(),
            new DropForeignKeyConstraintItem(),
            new DropIndexItem(),
            new DropNotNullConstraintItem(),
            new DropPrimaryKeyItem(),
            new DropProcedureItem(),
            new DropSequenceItem(),
            new DropTableItem(),
            new DropUniqueConstraintItem(),
            new DropViewItem(),

            new RenameColumnItem(),
            new RenameTableItem(),
            new RenameViewItem(),
            new RenameSequenceItem(),

            new CustomChangeItem(),
            new DeleteItem(),
            new LoadDataItem(),
            new LoadUpdateDataItem(),
            new ModifyDataTypeItem(),
            new SqlItem(JpaIcons.Liquibase.Sql),
            new SqlFileItem(JpaIcons.Liquibase.SqlFile),

            new IncludeItem(JpaIcons.Liquibase.Include),
            new IncludeAllItem(JpaIcons.Liquibase.Include),
            new PropertyItem(),
            new EmptyChangeSetItem()
    );

    /**
     * Returns null when no contributor applies to the file, so callers must check the result.
     */
    @Nullable
    public abstract PaletteContributor getModelType(@NotNull PsiFile file, @NotNull EditorImpl editor);

    public abstract List<Item> findItems(@NotNull PsiFile file, EditorImpl editor, Predicate<Item> predicate);

    /**
     * Each subclass supplies its own list of entity attribute items.
     */
    public abstract List<Item> getEntityAttributeItems();

    /**
     * Each subclass supplies its own list of entity items.
     */
    public abstract List<Item> getEntityItems();

    /**
     * Each subclass supplies its own list of repository derived-method items.
     */
    public abstract List<Item> getRepositoryDerivedMethods();
}
