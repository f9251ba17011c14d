/*
 * Chooses the renderers for each row of the JPA property table in the IntelliJ inspector. A
 * per-project service returns the provider, and the constructor builds the full set of renderers;
 * three of them (column, table and group) are given the project. Every name cell goes to one
 * customised group renderer, which checks the inspector's visibility each time it sets an icon.
 * Value cells are chosen by a chain of type checks on the row item, ending in a default renderer.
 */
package com.telsaria.ampjpb.ui.toolwindow.inspector.prop;

import com.telsaria.ampintellij.ui.ptable.DefaultRenderer;
import com.telsaria.ampintellij.ui.ptable.GroupRenderer;
import com.telsaria.ampintellij.ui.ptable.PNameRenderer;
import com.telsaria.ampintellij.ui.ptable.PTableCellRendererProvider;
import com.telsaria.ampintellij.ui.ptable.PTableItem;
import com.telsaria.ampintellij.ui.toolwindow.inspector.prop.sdrenderer.BooleanRenderer;
import com.telsaria.ampintellij.ui.toolwindow.inspector.prop.sdrenderer.JpaBooleanRenderer;
import com.telsaria.ampintellij.ui.toolwindow.inspector.prop.type.OptionsTableItem;
import com.telsaria.ampintellij.ui.toolwindow.palette.ItemWithActionButton;
import com.telsaria.ampjpb.ui.toolwindow.JpaDesignerPanel;
import com.telsaria.ampjpb.ui.toolwindow.inspector.prop.attr.ColumnAttributeItem;
import com.telsaria.ampjpb.ui.toolwindow.inspector.prop.attr.ConverterAttributeItem;
import com.telsaria.ampjpb.ui.toolwindow.inspector.prop.attr.EntityListenerAttributeItem;
import com.telsaria.ampjpb.ui.toolwindow.inspector.prop.attr.LengthAttributeItem;
import com.telsaria.ampjpb.ui.toolwindow.inspector.prop.attr.constraint.ConstraintItem;
import com.telsaria.ampjpb.ui.toolwindow.inspector.prop.ed.DiscriminatorLengthEntityItem;
import com.telsaria.ampjpb.ui.toolwindow.inspector.prop.ed.TableEntityItem;
import com.telsaria.ampjpb.ui.toolwindow.inspector.prop.sdrenderer.ColumnRenderer;
import com.telsaria.ampjpb.ui.toolwindow.inspector.prop.sdrenderer.CustomTypeRenderer;
import com.telsaria.ampjpb.ui.toolwindow.inspector.prop.sdrenderer.EntityListenerRenderer;
import com.telsaria.ampjpb.ui.toolwindow.inspector.prop.sdrenderer.ItemWithActionButtonRenderer;
import com.telsaria.ampjpb.ui.toolwindow.inspector.prop.sdrenderer.JpaComboRenderer;
import com.telsaria.ampjpb.ui.toolwindow.inspector.prop.sdrenderer.JpaNumberRenderer;
import com.telsaria.ampjpb.ui.toolwindow.inspector.prop.sdrenderer.JpaObjectPropertyRenderer;
import com.telsaria.ampjpb.ui.toolwindow.inspector.prop.sdrenderer.JpaTableNameRenderer;
import com.telsaria.ampjpb.ui.toolwindow.inspector.prop.sdrenderer.StringFqnRenderer;
import com.telsaria.ampjpb.ui.toolwindow.inspector.prop.sdrenderer.TableRenderer;
import com.telsaria.ampjpb.ui.toolwindow.inspector.prop.type.BooleanTableItem;
import com.telsaria.ampjpb.ui.toolwindow.inspector.prop.type.FqnAttributeItem;
import com.telsaria.ampjpb.ui.toolwindow.inspector.prop.type.NumberTableItem;
import com.telsaria.ampjpb.ui.toolwindow.inspector.prop.type.SdObjectModelItem;
import com.intellij.openapi.project.Project;
import com.intellij.util.ui.JBUI;

import javax.swing.Icon;
import javax.swing.table.TableCellRenderer;

import org.jetbrains.annotations.NotNull;

/**
 * Maps each property-table row to the renderers for its name cell and value cell. Renderer
 * instances are created once and shared by all rows.
 */
public class JpaPropertyRenderers implements PTableCellRendererProvider {

    /**
     * Fallback value renderer for any item that matches none of the type checks in
     * getValueCellRenderer.
     */
    private final DefaultRenderer myDefaultRenderer = new DefaultRenderer();
    /**
     * Used for BooleanTableItem rows, while ConstraintItem rows get the separate BooleanRenderer
     * held in myConstraintBooleanRenderer.
     */
    private final JpaBooleanRenderer myBooleanRenderer = new JpaBooleanRenderer();
    /**
     * Shared fallback for OptionsTableItem rows; it is used only when the item returns no renderer
     * of its own.
     */
    private final JpaComboRenderer myComboRenderer;
    private final JpaObjectPropertyRenderer myObjectRenderer;
    private final JpaNumberRenderer myNumberRenderer;
    private final JpaTableNameRenderer myTableNameRenderer;
    private final CustomTypeRenderer myCustomTypeRenderer;
    private final StringFqnRenderer myStringFqnRenderer;
    /**
     * The one name-cell renderer for every row, built by getCustomizedGroupRenderer so that it can
     * see the project.
     */
    private final GroupRenderer groupRenderer;
    private final ColumnRenderer myColumnRenderer;
    private final TableRenderer myTableRenderer;
    private final BooleanRenderer myConstraintBooleanRenderer = new BooleanRenderer();
    private final ItemWithActionButtonRenderer myItemWithActionRenderer;
    private final EntityListenerRenderer myEntityListenerRenderer;

    /**
     * Instances come from a per-project service, so callers share one provider per project unless
     * recreate asks the factory for a new one.
     */
    public static PTableCellRendererProvider getInstance(boolean recreate, Project project) {
        return project.getService(JpaPropertyRenderersFactory.class).getRenderersProvider(recreate);
    }

    /**
     * Only the column, table and group renderers receive the project; the other renderers are
     * built without it.
     */
    public JpaPropertyRenderers(Project project) {
        myComboRenderer = new JpaComboRenderer();
        myObjectRenderer = new JpaObjectPropertyRenderer();
        myNumberRenderer = new JpaNumberRenderer();
        myTableNameRenderer = new JpaTableNameRenderer();
        myCustomTypeRenderer = new CustomTypeRenderer();
        myStringFqnRenderer = new StringFqnRenderer();
        myColumnRenderer = new ColumnRenderer(project);
        myTableRenderer = new TableRenderer(project);
        groupRenderer = getCustomizedGroupRenderer(project);
        myItemWithActionRenderer = new ItemWithActionButtonRenderer();
        myEntityListenerRenderer = new EntityListenerRenderer();
    }

    /**
     * The anonymous subclass captures the project, so it checks inspector visibility on every
     * setIcon call. Padding therefore follows the panel's state at paint time, not at construction
     * time.
     */
    private GroupRenderer getCustomizedGroupRenderer(Project project) {
        return new GroupRenderer() {
            @Override
            protected void setIcon(@NotNull PTableItem<?> item, boolean selected, boolean hasFocus) {
                // The base icon is set first; the padding below only adjusts layout after it.
                super.setIcon(item, selected, hasFocus);
                // When the inspector is visible, no inset is set here, and the row keeps whatever
                // layout the base renderer produced.
                if (JpaDesignerPanel.isInspectorInvisible(project)) {
                    int additionalIndent = 2;
                    // The icon is looked up again with the same arguments as the base call, only
                    // to decide whether this row shows one.
                    Icon icon = getIconForTableItem(item, selected, hasFocus);
                    // The extra left inset applies only to top-level rows with no icon, while the
                    // inspector is hidden. This keeps their names from sitting flush against the
                    // cell edge. For example, an indent of 2 pixels becomes the left insets.
                    if (icon == null && GroupRenderer.Companion.getDepth(item) == 0) {
                        setIpad(JBUI.insetsLeft(additionalIndent));
                    }
                }
            }
        };
    }

    @NotNull
    @Override
    public PNameRenderer getNameCellRenderer(@NotNull PTableItem item) {
        // The item argument is not used; every row gets the same shared instance.
        return groupRenderer;
    }

    @NotNull
    @Override
    public TableCellRenderer getValueCellRenderer(@NotNull PTableItem item) {
        // Branches are tested in order and the first match wins, so a type that implements several
        // of these interfaces gets the renderer of the earliest one. Keep more specific types
        // above their supertypes when adding branches.
        if (item instanceof NumberTableItem || item instanceof LengthAttributeItem || item instanceof DiscriminatorLengthEntityItem) {
            // Because this branch is tested first, a NumberTableItem, LengthAttributeItem or
            // DiscriminatorLengthEntityItem always gets the number renderer, even if it also
            // implements a type tested further down.
            return myNumberRenderer;
        } else if (item instanceof EntityListenerAttributeItem) {
            // Tested before SdObjectModelItem, so an entity-listener item that is also an
            // object-model item gets the listener renderer.
            return myEntityListenerRenderer;
        } else if (item instanceof SdObjectModelItem) {
            return myObjectRenderer;
        } else if (item instanceof ItemWithActionButton) {
            // Tested before ConverterAttributeItem and FqnAttributeItem, so any of those that also
            // implements ItemWithActionButton gets the action-button renderer.
            return myItemWithActionRenderer;
        } else if (item instanceof ConverterAttributeItem) {
            return myCustomTypeRenderer;
        } else if (item instanceof FqnAttributeItem) {
            return myStringFqnRenderer;
        } else if (item instanceof OptionsTableItem) {
            // An options item can supply its own renderer. For example, an item whose
            // getCellRenderer returns null falls back to myComboRenderer.
            TableCellRenderer own = ((OptionsTableItem<?>) item).getCellRenderer();
            return own != null ? own : myComboRenderer;
        } else if (item instanceof ConstraintItem) {
            // Tested before BooleanTableItem, so a constraint item that is also a boolean item
            // gets the constraint renderer.
            return myConstraintBooleanRenderer;
        } else if (item instanceof BooleanTableItem) {
            return myBooleanRenderer;
        } else if (item instanceof ColumnAttributeItem) {
            // Column and table rows are tested late, so they get these project-aware renderers
            // only if none of the earlier types matched.
            return myColumnRenderer;
        } else if (item instanceof TableEntityItem) {
            return myTableRenderer;
        } else {
            // Reached by any item whose type matches none of the checks above.
            return myDefaultRenderer;
        }
    }
}
