/*
 * Dialog for adding methods to an existing mapper class: the user picks an entity and a DTO, then
 * ticks directions and collection wrappers plus an optional update method with a null-mapping
 * strategy. The checkboxes mirror the mapper: methods that already exist are shown ticked and
 * disabled, and this is recomputed whenever the entity or the DTO text changes.
 * getMappingsToCreate returns only ticked, enabled checkboxes, so existing methods are not
 * requested again. Creating a DTO from the DTO field closes the dialog with the cancel code.
 */
package com.telsaria.ampjpb.action.creation.mapping

import com.intellij.ui.components.JBCheckBox
import com.intellij.ui.layout.ComponentPredicate
import com.telsaria.ampintellij.ui.buttonsGroup
import com.telsaria.ampintellij.ui.dialog.HDialogWrapper
import com.telsaria.ampjpb.action.creation.mapping.mapstruct.MapStructUtil
import com.telsaria.ampjpb.action.creation.mapping.mapstruct.NullPropertyMappingStrategy
import com.telsaria.ampjpb.completion.ExpressionCompletionProvider.WrapType
import com.telsaria.ampjpb.completion.ExpressionCompletionProvider.WrapType.COLLECTION
import com.telsaria.ampjpb.completion.ExpressionCompletionProvider.WrapType.LIST
import com.telsaria.ampjpb.completion.ExpressionCompletionProvider.WrapType.SET
import com.telsaria.ampjpb.model.Datatypes.CollectionDatatype
import com.telsaria.ampjpb.msg.EntityResourceBundle
import com.telsaria.ampjpb.pojo.PojoBean
import com.telsaria.ampjpb.pojo.PojoBeanField
import com.telsaria.ampjpb.pojo.PojoBeanUtils
import com.intellij.openapi.editor.event.DocumentEvent
import com.intellij.openapi.editor.event.DocumentListener
import com.intellij.openapi.observable.properties.PropertyGraph
import com.intellij.openapi.project.Project
import com.intellij.openapi.ui.DialogWrapper
import com.intellij.openapi.ui.ValidationInfo
import com.intellij.psi.PsiClass
import com.intellij.psi.PsiDirectory
import com.intellij.psi.PsiMethod
import com.intellij.ui.dsl.builder.AlignX
import com.intellij.ui.dsl.builder.BottomGap
import com.intellij.ui.dsl.builder.TopGap
import com.intellij.ui.dsl.builder.panel
import com.intellij.ui.layout.and
import com.intellij.ui.layout.selected
import javax.swing.JComponent

/**
 * Reports the checkbox's isEnabled to the listener on each change event, so UI bound to it follows
 * enabling and disabling.
 */
fun JBCheckBox.getEnabled(): ComponentPredicate {
    return object : ComponentPredicate() {
        override fun invoke(): Boolean = isEnabled
        override fun addListener(listener: (Boolean) -> Unit) {
            addChangeListener {
                listener(isEnabled)
            }
        }
    }
}

class MapperMethodCreationDialog(
    project: Project,
    private val mapperClass: PsiClass,
    directory: PsiDirectory,
) : HDialogWrapper(project) {

    private val entityField = PojoBeanField(directory)
    private val dtoClassField = AssociatedEntityClassField(project, mapperClass, object : ClassCreateListener {
        override fun created(dtoClass: PsiClass) {
            // A DTO created from this field closes the dialog as cancelled, so the caller gets no
            // mappings.
            close(DialogWrapper.CANCEL_EXIT_CODE)
        }
    })

    /**
     * The null entry stands for a single object and is labelled Single. associateWith keeps
     * insertion order, which fixes the order of the checkboxes.
     */
    private val collectionTypes = listOf(null, SET, LIST, COLLECTION)
    private val toDtoCheckboxList = collectionTypes.associateWith {
        JBCheckBox(it?.className ?: "Single")
    }
    private val toEntityCheckboxList = collectionTypes.associateWith {
        JBCheckBox(it?.className ?: "Single")
    }
    private val updateCheckbox = JBCheckBox("Update method")
    /**
     * Starts at SET_TO_NULL and is replaced by the strategy of an existing update method when one
     * is found.
     */
    private val nullMappingStrategy = PropertyGraph().property(NullPropertyMappingStrategy.SET_TO_NULL)

    init {
        title = EntityResourceBundle.message("mapper.methods")
        // init() builds the panel and attaches the entity listener in createCenterPanel; the
        // fields are then prefilled from the mapper's first mapping before the checkboxes are
        // computed.
        init()
        initDefaultTypes()
        initCheckboxes()
        dtoClassField.editorTextField.document.addDocumentListener(object : DocumentListener {
            override fun documentChanged(e: DocumentEvent) {
                initCheckboxes()
            }
        })

        nullMappingStrategy.set(getUpdateMethodNullMappingStrategy() ?: NullPropertyMappingStrategy.SET_TO_NULL)
    }

    override fun createCenterPanel(): JComponent {
        // Changing the entity updates the DTO field's entity class, recomputes the checkboxes and
        // reloads the null strategy.
        entityField.addItemListener {
            val pojoBeanClass = entityField.pojoPsiClass
            dtoClassField.entityClass = pojoBeanClass
            initCheckboxes()
            nullMappingStrategy.set(getUpdateMethodNullMappingStrategy() ?: NullPropertyMappingStrategy.SET_TO_NULL)
        }

        return panel {
            row(EntityResourceBundle.title("domain.entity")) {
                cell(entityField).align(AlignX.FILL)
            }
            row(EntityResourceBundle.title("dto.class")) {
                cell(dtoClassField).align(AlignX.FILL)
            }
            group("From Entity to DTO") {
                row {
                    toDtoCheckboxList.forEach { (_, checkbox) ->
                        cell(checkbox)
                    }
                }
            }.topGap(TopGap.SMALL).bottomGap(BottomGap.SMALL)

            group("From DTO to Entity") {
                row {
                    toEntityCheckboxList.forEach { (_, checkbox) ->
                        cell(checkbox)
                    }
                }
            }.topGap(TopGap.SMALL).bottomGap(BottomGap.SMALL)

            group("Update Entity from DTO") {
                row {
                    cell(updateCheckbox).align(AlignX.FILL)
                }
                // The strategy buttons are active only while the update checkbox is both ticked
                // and enabled, that is, only when an update method will be created.
                val strategyGroup = buttonsGroup(
                    "Null mapping strategy:",
                    updateCheckbox.selected and updateCheckbox.getEnabled(),
                    NullPropertyMappingStrategy.values(),
                    NullPropertyMappingStrategy::title,
                ).bindSelected(nullMappingStrategy)
                // Values set from code, such as the strategy read from an existing update method,
                // are pushed into the radio group.
                nullMappingStrategy.afterChange(strategyGroup::select)
            }
        }
    }

    override fun getPreferredFocusedComponent(): JComponent {
        return entityField
    }

    override fun doValidate(): ValidationInfo? {
        // Only the first failing check is reported.
        val pojoPsiClass = entityField.pojoPsiClass
        if (pojoPsiClass == null || !PojoBeanUtils.isPojo(pojoPsiClass)) {
            return ValidationInfo(
                EntityResourceBundle.message("invalid.or.empty.domain.entity.class"),
                entityField.editorTextField
            )
        }

        if (dtoClassField.psiClass == null) {
            return ValidationInfo(EntityResourceBundle.message("invalid.or.empty.dto.class"), dtoClassField.editorTextField)
        }

        return super.doValidate()
    }

    fun getEntity(): PojoBean {
        // The non-null assertions in these getters hold only after doValidate has passed.
        return entityField.pojoBean!!
    }

    fun getDtoClass(): PsiClass {
        return dtoClassField.psiClass!!
    }

    fun getNullMappingStrategy(): NullPropertyMappingStrategy {
        return nullMappingStrategy.get()
    }

    /**
     * Results are listed to-entity first, then to-DTO, then update. A null type means a single
     * object. Example: ticking Set under entity to DTO adds FROM_ENTITY_TO_DTO with the datatype
     * found for SET's FQN.
     */
    fun getMappingsToCreate(): List<Pair<MappingDirection, CollectionDatatype?>> {
        val result = mutableListOf<Pair<MappingDirection, CollectionDatatype?>>()
        toEntityCheckboxList.forEach { (type, checkBox) ->
            if (checkBox.isSelected && checkBox.isEnabled) {
                result.add(MappingDirection.FROM_DTO_TO_ENTITY to type?.let { CollectionDatatype.getByFqn(it.fqn) })
            }
        }
        toDtoCheckboxList.forEach { (type, checkBox) ->
            if (checkBox.isSelected && checkBox.isEnabled) {
                result.add(MappingDirection.FROM_ENTITY_TO_DTO to type?.let { CollectionDatatype.getByFqn(it.fqn) })
            }
        }
        if (updateCheckbox.isSelected && updateCheckbox.isEnabled) {
            result.add(MappingDirection.UPDATE_ENTITY_FROM_DTO to null)
        }

        return result
    }

    private fun initDefaultTypes() {
        // Stops at the first missing piece, so the entity may be filled in while the DTO is not.
        val firstMethodModel = MapStructUtil.getMappingsForClass(mapperClass).firstOrNull() ?: return
        val domainEntityClass = firstMethodModel.entityPointer.element as? PsiClass ?: return
        entityField.setPojoBean(domainEntityClass.qualifiedName)

        val dtoFqn = firstMethodModel.dtoPointer.element?.qualifiedName ?: return
        dtoClassField.editorTextField.text = dtoFqn
    }

    /**
     * A checkbox is ticked and disabled when its method exists, and cleared and enabled when it
     * does not.
     */
    fun initCheckboxes() {
        toEntityCheckboxList.forEach { (type, checkBox) ->
            val methodExists = isMethodExists(false, false, type)
            checkBox.isSelected = methodExists
            checkBox.isEnabled = !methodExists
        }

        toDtoCheckboxList.forEach { (type, checkBox) ->
            val methodExists = isMethodExists(true, false, type)
            checkBox.isSelected = methodExists
            checkBox.isEnabled = !methodExists
        }

        // UpdateMethodType.ANY is used, so an update method of any kind disables the update
        // checkbox.
        val updateMethodExists = isMethodExists(false, true, null)
        updateCheckbox.isSelected = updateMethodExists
        updateCheckbox.isEnabled = !updateMethodExists
    }

    private fun isMethodExists(isEntityToDto: Boolean, isUpdate: Boolean, wrapType: WrapType?): Boolean {
        return getMapperMethod(isEntityToDto, isUpdate, wrapType) != null
    }

    private fun getUpdateMethodNullMappingStrategy(): NullPropertyMappingStrategy? {
        val mapperMethod = getMapperMethod(false, true, null)
        return mapperMethod?.let { with(MapStructUtil) { it.getNullValuePropertyMappingStrategy() } }
    }

    private fun getMapperMethod(isEntityToDto: Boolean, isUpdate: Boolean, wrapType: WrapType?): PsiMethod? {
        // An unresolved entity or empty DTO text gives null, leaving every checkbox enabled and
        // unticked. The DTO FQN is the raw text, not a resolved class.
        val entityFqn = entityField.pojoPsiClass?.qualifiedName ?: return null
        val dtoFqn = dtoClassField.editorTextField.text.takeIf { it.isNotEmpty() } ?: return null
        val updateMethodType = if (isUpdate) MapStructUtil.UpdateMethodType.ANY else null
        // A Set or List mapping may also be covered by a Collection method
        return MapStructUtil.findMapperMethod(mapperClass, entityFqn, dtoFqn, isEntityToDto, updateMethodType, wrapType)
            ?: if (wrapType == SET || wrapType == LIST) {
                MapStructUtil.findMapperMethod(mapperClass, entityFqn, dtoFqn, isEntityToDto, updateMethodType, COLLECTION)
            } else {
                null
            }
    }
}
