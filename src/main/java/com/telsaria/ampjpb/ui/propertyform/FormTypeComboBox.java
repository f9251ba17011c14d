/*
 * Type-selection combo built on SGroupCombo that shows entities, enum types and other values, each
 * wrapped in an SGroupCombo.ListItem. setModel binds the list to a JGoodies ValueModel through a
 * converter that maps between the bound value and its wrapper. Entities get a group from their
 * kind, are sorted by group and are shown by class name. Enum types switch to their fully
 * qualified name when class names clash. A nested renderer abbreviates the closed combo's caption
 * to fit the combo's current width.
 */
package com.telsaria.ampjpb.ui.propertyform;

import com.google.common.collect.ComparisonChain;
import com.telsaria.ampjpb.model.BaseEntity;
import com.telsaria.ampjpb.model.Entity;
import com.telsaria.ampjpb.model.EnumType;
import com.telsaria.ampjpb.ui.entity.SGroupCombo;
import com.telsaria.ampjpb.ui.entity.SGroupEntityCombo;
import com.intellij.ui.ComboboxSpeedSearch;
import com.intellij.ui.scale.JBUIScale;
import com.jgoodies.binding.adapter.ComboBoxAdapter;
import com.jgoodies.binding.value.BindingConverter;
import com.jgoodies.binding.value.ConverterValueModel;
import com.jgoodies.binding.value.ValueModel;
import com.jgoodies.common.collect.ArrayListModel;

import java.awt.Dimension;
import java.awt.FontMetrics;
import java.util.Collection;
import java.util.List;
import java.util.Map;
import java.util.Objects;

import javax.swing.JList;

import one.util.streamex.StreamEx;

import org.apache.commons.lang3.ObjectUtils;
import org.apache.commons.lang3.StringUtils;
import org.jetbrains.annotations.NotNull;

public class FormTypeComboBox<T> extends SGroupCombo<T> {
    private ArrayListModel<SGroupCombo.ListItem<T>> listModel;
    /**
     * Group given to every Entity that is not a BaseEntity.
     */
    public static final String PROJECT_GROUP_NAME = "project";

    public FormTypeComboBox() {
        // Installs no model or renderer, and listModel stays null until setModel is called, so the
        // list methods need that call first.
        super(FormTypeComboBox::getGroup);
        ComboboxSpeedSearch.installOn(this);
    }

    public FormTypeComboBox(List<T> options, ValueModel valueModel) {
        this(options, valueModel, true);
    }

    public FormTypeComboBox(List<T> options, ValueModel valueModel, boolean nullSelectionAllowed) {
        super(FormTypeComboBox::getGroup, nullSelectionAllowed);

        setModel(options, valueModel);
        setRenderer(new TypeCellRenderer());
        ComboboxSpeedSearch.installOn(this);
    }

    public void setModel(List<T> options, ValueModel valueModel) {
        // Each option gets its own wrapper, which getItem later finds again for the same value.
        listModel = new ArrayListModel<>(StreamEx.of(options).map(SGroupCombo.ListItem::new).toList());

        ComboBoxAdapter<SGroupCombo.ListItem<T>> model = new ComboBoxAdapter<>((javax.swing.ListModel<SGroupCombo.ListItem<T>>) listModel,
                new ConverterValueModel(valueModel, new BindingConverter<T, SGroupCombo.ListItem<T>>() {
                    @Override
                    public SGroupCombo.ListItem<T> targetValue(T sourceValue) {
                        // Reusing the wrapper already in the list keeps the adapter's selection
                        // pointing at a list entry. A value missing from the options gets a fresh
                        // wrapper that is not added to the list.
                        SGroupCombo.ListItem<T> item = getItem(sourceValue);
                        return item != null ? item : new SGroupCombo.ListItem<>(sourceValue);
                    }

                    @Override
                    public T sourceValue(SGroupCombo.ListItem<T> targetValue) {
                        if (targetValue != null) {
                            // Picking a separator returns the current bound value, so the bound
                            // value stays as it was.
                            if (targetValue.isSeparator()) {
                                return (T) valueModel.getValue();
                            } else if (targetValue.isValid()) {
                                return targetValue.getValue();
                            }
                        }
                        // A null or invalid wrapper clears the bound value.
                        return null;
                    }
                }));
        setModel(model);
        updateList();
    }

    private static String getGroup(Object object) {
        // A BaseEntity takes its group from SGroupEntityCombo, other entities fall into the
        // project group, and every non-entity gets the empty group.
        if (object instanceof Entity) {
            if (object instanceof BaseEntity) {
                return SGroupEntityCombo.getGroup((Entity) object);
            } else {
                return PROJECT_GROUP_NAME;
            }
        }
        return "";
    }


    @Override
    protected void clear() {
        listModel.clear();
    }


    @Override
    protected List sortItems(List<T> items) {
        // Only entity lists are sorted: "other" group last, non-base entities before base ones,
        // then by group name and class name. The type of the first item decides for the whole
        // list; other items follow the entities in their own order.
        if (items.size() > 0 && items.get(0) instanceof Entity) {
            // Example: a BaseEntity A in group "other", a plain entity B (group "project"), a
            // BaseEntity C in group "core" and an enum E sort as B, C, A, E. A goes last among
            // entities because of its group, and B precedes C as the non-base entity.
            return (List<T>) StreamEx.of(items).select(Entity.class)
                    .sorted((e1, e2) -> ComparisonChain.start()
                            .compareFalseFirst(
                                    getGroup(e1).equals("other"),
                                    getGroup(e2).equals("other")
                            )
                            .compareFalseFirst(e1 instanceof BaseEntity, e2 instanceof BaseEntity)
                            .compare(getGroup(e1), getGroup(e2))
                            .compare(e1.getClassName(), e2.getClassName())
                            .result()
                    )
                    .map(e -> (T) e)
                    .append(StreamEx.of(items).remove(Entity.class::isInstance))
                    .toList();
        } else {
            return items;
        }
    }

    @Override
    protected String getCellText(Object value, int index) {
        String text = "";
        if (value instanceof EnumType) {
            // check if a different EnumType with the same class name present in the combobox options.
            // If it is so, all EnumType items will be shown with type fqn
            boolean sameClassNameExists = StreamEx.of(listModel)
                    .map(SGroupCombo.ListItem::getValue)
                    .filter(Objects::nonNull)
                    .filter(t -> ObjectUtils.equals(((EnumType) t).getClassName(), ((EnumType) value).getClassName()))
                    .anyMatch(t -> t != value);
            // Example: two distinct enum types both named Status each show their fully qualified
            // name, while a lone Status shows just Status.
            if (sameClassNameExists) {
                // use fqn for datatypes with the same name
                text = ((EnumType) value).getFqn();
            } else {
                text = ((EnumType) value).getClassName();
            }
        } else if (value instanceof Entity) {
            Entity entity = (Entity) value;
            text = text + entity.getClassName();
            // Index -1 is the closed combo's own display, so only there is the entity name
            // appended: class Order named orders shows "Order [orders]", while dropdown rows show
            // just "Order".
            if (index == -1 && entity.getName() != null) {
                text = text + " [" + entity.getName() + "]";
            }
        } else {
            // The renderer only calls this with a non-null value.
            text = value.toString();
        }

        return text;
    }

    @Override
    protected void addElement(T element, boolean shouldUpdate) {
        // Null elements are never added.
        if (element == null) {
            return;
        }
        // A value that already has a wrapper in the list is not added twice.
        if (getItem(element) == null) {
            addItem(new SGroupCombo.ListItem<>(element));
        }
        // Passing false lets callers add several elements and rebuild the list once at the end.
        if (shouldUpdate) {
            updateList();
        }
    }

    @Override
    public void addItem(SGroupCombo.ListItem<T> item) {
        listModel.add(item);
    }

    public boolean removeElement(T element) {
        return listModel.remove(getItem(element));
    }

    public void removeAllElements() {
        listModel.clear();
    }

    public boolean retainAll(Collection<T> c) {
        // Keeps exactly the wrappers whose wrapped value is contained in c.
        return listModel.retainAll(StreamEx.of(listModel).filter(item -> c.contains(item.getValue())).toList());
    }

    public boolean containsElement(T element) {
        return getItem(element) != null;
    }

    public List<T> getElements() {
        return StreamEx.of(listModel).map(SGroupCombo.ListItem::getValue).toList();
    }

    @Override
    protected boolean shouldGroup(Map.Entry<String, List<T>> group) {
        // True only when every value in the group is an Entity. An empty group also yields true.
        return group.getValue().stream().allMatch(it -> it instanceof Entity);
    }

    protected class TypeCellRenderer extends ListCellRenderer {
        /**
         * Caption limit in characters, kept between paints so each repaint adjusts from the last
         * result. It stays between 4 and 100, and 4 is the smallest width StringUtils.abbreviate
         * accepts.
         */
        private Integer maxCaptionLength = 100;

        protected TypeCellRenderer() {
            super();
        }

        @Override
        protected void customizeCellRenderer(@NotNull JList<? extends SGroupCombo.ListItem<T>> list, SGroupCombo.ListItem<T> value, int index, boolean selected, boolean hasFocus) {
            if (value != null && value.getValue() != null) {
                String cellText = getCellText(value.getValue(), index);

                // Space left for text: the combo width minus a scaled 40 pixels.
                int cellWidth = FormTypeComboBox.this.getWidth() - JBUIScale.scale(40);
                // Only the closed combo's caption is fitted, and only for captions over 10
                // characters once the combo has a positive width. Dropdown rows reuse whatever
                // limit was last computed.
                if (index == -1 && cellWidth > 0 && cellText.length() > 10) {
                    FontMetrics fontMetrics = getFontMetrics(getFont());

                    // adjust the caption length so the abbreviated text fits the combo box width
                    int strWidth = fontMetrics.stringWidth(abbreviateCellText(cellText));
                    if (strWidth > cellWidth) {
                        // Shrink one character at a time until the abbreviated text fits or the
                        // floor of 4 is reached. For example, at limit 30 a 60-character caption
                        // is drawn as 27 characters plus "...".
                        while (strWidth > cellWidth && maxCaptionLength > 4) {
                            maxCaptionLength--;
                            strWidth = fontMetrics.stringWidth(abbreviateCellText(cellText));
                        }
                    } else {
                        // Grow back while there is room for at least one more wide character, so
                        // the caption widens again after the combo is enlarged.
                        while ((maxCaptionLength < 100) && (strWidth < cellWidth - fontMetrics.stringWidth("W"))) {
                            maxCaptionLength++;
                            strWidth = fontMetrics.stringWidth(abbreviateCellText(cellText));
                        }
                    }
                }
                append(abbreviateCellText(cellText));
            }
        }

        private String abbreviateCellText(String cellText) {
            return StringUtils.abbreviate(cellText, maxCaptionLength);
        }

        @Override
        @NotNull
        public Dimension getPreferredSize() {
            Dimension prefSize = super.getPreferredSize();
            // Width is fixed at 180 scaled pixels whatever the text, and the height is kept from
            // the superclass.
            prefSize.width = JBUIScale.scale(180);
            return prefSize;
        }
    }
}
