/*
 * Builds a pre-filled attribute model for a JPA entity class and opens the attribute edit dialog
 * on it. The nested enum pairs each kind of attribute the user can add with a mapping type, an
 * icon and a label, and can also sort an existing attribute back into one of these kinds. The
 * three invoke overloads all end in the widest one. That one commits the editor document, sets
 * flags from the chosen kind and resolves a converter-backed type when a non-entity datatype is
 * given. It then loads the entity model in a non-blocking read action during smart mode and shows
 * the dialog on the UI thread under the caller's modality state.
 */
package com.telsaria.ampjpb.action.insight;

import com.telsaria.ampjpb.JpaIcons;
import com.telsaria.ampjpb.backend.ed.indexing.CustomTypeModel;
import com.telsaria.ampjpb.backend.ed.indexing.HibernateCustomTypeService;
import com.telsaria.ampjpb.backend.ed.indexing.JpaConverterModel;
import com.telsaria.ampjpb.model.Datatype;
import com.telsaria.ampjpb.model.Datatypes;
import com.telsaria.ampjpb.model.Entity;
import com.telsaria.ampjpb.model.EntityAttribute;
import com.telsaria.ampjpb.model.EntityAttributeModel;
import com.telsaria.ampjpb.model.EntityPsi;
import com.telsaria.ampjpb.msg.EntityResourceBundle;
import com.telsaria.ampjpb.ui.entity.EntityAttributeEditDialog;
import com.intellij.openapi.application.ModalityState;
import com.intellij.openapi.application.ReadAction;
import com.intellij.openapi.editor.Editor;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.util.text.StringUtil;
import com.intellij.psi.JavaPsiFacade;
import com.intellij.psi.PsiClass;
import com.intellij.psi.PsiDocumentManager;
import com.intellij.psi.search.GlobalSearchScope;
import com.intellij.util.concurrency.AppExecutorUtil;

import java.util.Collections;
import java.util.List;

import javax.swing.Icon;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class GenerateEntityAttributeHandler {

    /**
     * Kinds of attribute offered for creation; the label is also what toString returns and what is
     * inserted into the dialog title, and kinds built with the two-argument constructor get the
     * standard basic icon.
     */
    public enum NewAttributeType {
        ID("Id", EntityAttribute.MappingType.DATATYPE, JpaIcons.Persistence.Id),
        EMBEDDED_ID("Embedded Id", EntityAttribute.MappingType.EMBEDDED, JpaIcons.Persistence.Id),
        ID_CLASS("Id Class", EntityAttribute.MappingType.DATATYPE, JpaIcons.Persistence.Id),
        STANDARD_BASIC("Basic Type", EntityAttribute.MappingType.DATATYPE),
        ASSOCIATION_TYPE("Association", EntityAttribute.MappingType.ASSOCIATION, JpaIcons.Persistence.Relationship),
        ENUM("Enum", EntityAttribute.MappingType.ENUM),
        EMBEDDED("Embedded", EntityAttribute.MappingType.EMBEDDED),
        TRANSIENT("Transient", EntityAttribute.MappingType.DATATYPE),
        ELEMENT_COLLECTION("Element Collection", EntityAttribute.MappingType.ELEMENT_COLLECTION),
        VERSION("Version", EntityAttribute.MappingType.DATATYPE),
        CREATED_DATE("Created Date", EntityAttribute.MappingType.DATATYPE),
        CREATED_BY("Created By", EntityAttribute.MappingType.DATATYPE),
        LAST_MODIFIED_DATE("Last Modified Date", EntityAttribute.MappingType.DATATYPE),
        LAST_MODIFIED_BY("Last Modified By", EntityAttribute.MappingType.DATATYPE);

        private final String id;
        private final EntityAttribute.MappingType mappingType;
        private final Icon icon;

        NewAttributeType(String id, EntityAttribute.MappingType mappingType) {
            this(id, mappingType, JpaIcons.Persistence.StandardBasic);
        }

        NewAttributeType(String id, EntityAttribute.MappingType mappingType, Icon icon) {
            this.id = id;
            this.mappingType = mappingType;
            this.icon = icon;
        }

        public Icon getIcon() {
            return icon;
        }

        public EntityAttribute.MappingType getMappingType() {
            return mappingType;
        }

        public String getId() {
            return id;
        }

        @Override
        public String toString() {
            return id;
        }

        /**
         * Only ID and EMBEDDED_ID count here, so choosing ID_CLASS leaves the new attribute's id
         * flag false in invoke.
         */
        public boolean isId() {
            return this == ID || this == EMBEDDED_ID;
        }

        public boolean isElementCollection() {
            return this == ELEMENT_COLLECTION;
        }

        /**
         * Checks run in a fixed order and the first match wins: id (embedded or not), transient,
         * the association, embedded and enum mapping types, element collection, version, the four
         * audit flags, and finally STANDARD_BASIC. For example, an attribute that is both
         * transient and versioned gives TRANSIENT. ID_CLASS is never returned.
         */
        @NotNull
        public static NewAttributeType getInstance(@NotNull EntityAttribute attribute) {
            if (attribute.isId()) {
                return attribute.isEmbedded() ?
                        EMBEDDED_ID :
                        ID;
            }

            if (attribute.isTransient()) {
                return TRANSIENT;
            }

            if (attribute.getMappingType() == EntityAttribute.MappingType.ASSOCIATION) {
                return ASSOCIATION_TYPE;
            }

            if (attribute.getMappingType() == EntityAttribute.MappingType.EMBEDDED) {
                return EMBEDDED;
            }

            if (attribute.getMappingType() == EntityAttribute.MappingType.ENUM) {
                return ENUM;
            }

            if (attribute.isElementCollection()) {
                return ELEMENT_COLLECTION;
            }

            if (attribute.isVersion()) {
                return VERSION;
            }

            if (attribute.isCreatedDateAudit()) {
                return CREATED_DATE;
            }

            if (attribute.isCreatedByAudit()) {
                return CREATED_BY;
            }

            if (attribute.isLastModifiedDateAudit()) {
                return LAST_MODIFIED_DATE;
            }

            if (attribute.isLastModifiedByAudit()) {
                return LAST_MODIFIED_BY;
            }

            return STANDARD_BASIC;
        }
    }


    public static void invoke(@NotNull Project project,
                              @NotNull Editor editor,
                              PsiClass aClass,
                              @NotNull NewAttributeType attributeType,
                              EntityAttributeEditDialog.InsertPosition insertPosition,
                              ModalityState modalityState) {
        // Passes a null datatype, so the attribute type is left for the user to pick in the
        // dialog.
        invoke(project, editor, aClass, attributeType, null, insertPosition, modalityState);
    }

    public static void invoke(@NotNull Project project,
                              @NotNull Editor editor,
                              PsiClass aClass,
                              @NotNull NewAttributeType attributeType,
                              @Nullable Datatype datatype,
                              EntityAttributeEditDialog.InsertPosition insertPosition,
                              ModalityState modalityState) {
        // No properties are locked in the dialog when this overload is used.
        invoke(project, editor, aClass, attributeType, datatype, insertPosition, Collections.emptyList(), modalityState);
    }

    public static void invoke(@NotNull Project project,
                              @NotNull Editor editor,
                              PsiClass aClass,
                              @NotNull NewAttributeType attributeType,
                              @Nullable Datatype datatype,
                              EntityAttributeEditDialog.InsertPosition insertPosition,
                              List<String> readonlyProperties,
                              ModalityState modalityState) {

        // The commit makes the PSI match the latest editor text before the class is checked and
        // read; if the class is no longer valid, nothing is shown.
        PsiDocumentManager.getInstance(project).commitDocument(editor.getDocument());
        if (!aClass.isValid()) {
            return;
        }

        EntityPsi entityPsi = EntityPsi.getInstance(aClass);

        // Each flag below compares the kind against a different constant, so at most one of the
        // transient, version and audit flags ends up true.
        EntityAttributeModel newAttribute = new EntityAttributeModel();
        newAttribute.setMappingType(attributeType.getMappingType());
        newAttribute.setId(attributeType.isId());
        newAttribute.setElementCollection(attributeType.isElementCollection());
        newAttribute.setTransient(attributeType == NewAttributeType.TRANSIENT);
        newAttribute.setVersion(attributeType == NewAttributeType.VERSION);
        newAttribute.setCreatedDateAudit(attributeType == NewAttributeType.CREATED_DATE);
        newAttribute.setCreatedByAudit(attributeType == NewAttributeType.CREATED_BY);
        newAttribute.setLastModifiedDateAudit(attributeType == NewAttributeType.LAST_MODIFIED_DATE);
        newAttribute.setLastModifiedByAudit(attributeType == NewAttributeType.LAST_MODIFIED_BY);

        boolean typeSet = false;
        // A non-entity datatype's fully qualified name is looked up as a class in all scope. If
        // that class is a JPA converter or, failing that, a Hibernate custom type, and its Java
        // type is known, the attribute is typed as that Java type and keeps the converter. For
        // example, picking a converter whose Java type is java.lang.String gives a String
        // attribute that carries the converter.
        if (datatype != null && !(datatype instanceof Entity)) {
            String fqn = datatype.getFqn();
            PsiClass converterClass = JavaPsiFacade.getInstance(project).findClass(fqn, GlobalSearchScope.allScope(project));
            if (converterClass != null) {
                CustomTypeModel converterModel = JpaConverterModel.getInstance(converterClass);
                if (converterModel == null) {
                    converterModel = HibernateCustomTypeService.getInstance(project)
                            .getCustomTypeByClass(converterClass);
                }
                if (converterModel != null) {
                    String javaTypeFqn = converterModel.getJavaTypeFqn();
                    if (javaTypeFqn != null) {
                        newAttribute.setType(Datatypes.BasicDatatype.getInstance(javaTypeFqn));
                        newAttribute.setConverter(converterModel);
                        typeSet = true;
                    }
                }
            }
        }

        // Otherwise the datatype is used unchanged, including when it is null or an entity.
        if (!typeSet) {
            newAttribute.setType(datatype);
        }
        // This depends on the transient flag having been set above; a transient attribute is
        // marked not persistent.
        newAttribute.setPersistent(!newAttribute.isTransient());

        // An association is named after its target class with the first letter lowered, so a
        // datatype with class name OrderItem gives the name orderItem.
        if (attributeType.mappingType == EntityAttribute.MappingType.ASSOCIATION && datatype != null) {
            String className = datatype.getClassName();
            newAttribute.setName(StringUtil.decapitalize(className));
        }

        // Only a plain ID gets an allocation size of 1 and a sequence generator on the attribute;
        // EMBEDDED_ID and ID_CLASS do not.
        if (attributeType == NewAttributeType.ID) {
            newAttribute.setAllocationSize(1);
            newAttribute.setSequenceGeneratorOnAttribute(true);
        }

        // The entity model is computed off the UI thread once indexing allows, then the dialog is
        // built and shown on the UI thread; invoke returns before the dialog appears.
        ReadAction.nonBlocking(entityPsi::getModel)
                .inSmartMode(project)
                .finishOnUiThread(modalityState, model -> {
                    EntityAttributeEditDialog dialog = EntityAttributeEditDialog.builder(newAttribute, project)
                            .editor(editor)
                            .entity(model)
                            .entityClass(aClass)
                            .title(EntityResourceBundle.message("EntityPropertiesPanel.createAttributeWithParametersCaption",
                                    attributeType.id))
                            .insertPosition(insertPosition)
                            .readonlyProperties(readonlyProperties)
                            .build();

                    dialog.show();
                })
                .submit(AppExecutorUtil.getAppExecutorService());
    }
}
