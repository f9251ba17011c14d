/*
 * A combobox with browse and create buttons that picks the result type of one parameter or return
 * value in a delegate dialog. initTypeComponent binds it to a DelegationTypeModel and installs a
 * loader that merges mapping types made elsewhere in the dialog with candidates from the target
 * provider. Browse opens an entity-to-DTO mapper dialog, wraps its answer as a MapStruct,
 * ModelMapper or custom mapping type, selects it, stores it on the model and broadcasts it through
 * the shared DelegateDialogState so sibling components add it too. Create runs a repository
 * creator for the entity's domain type and reloads the list. Until initTypeComponent has set
 * typeModel, browse does nothing and no shared types match.
 */
package com.telsaria.ampsbb.delegate.ui

import com.telsaria.ampintellij.util.PlatformSpecificTypeProvider
import com.telsaria.ampintellij.util.toPsiClass
import com.telsaria.ampjpb.JpaIcons
import com.telsaria.ampjpb.action.creation.mapping.MapperInfo
import com.telsaria.ampjpb.action.creation.mapping.NewMapperInfo
import com.telsaria.ampjpb.action.creation.repository.DtoMappingType
import com.telsaria.ampjpb.completion.bean.injection.EntityToDtoMapperDialog
import com.telsaria.ampjpb.completion.bean.injection.MapperDialogProvider
import com.telsaria.ampjpb.pojo.DomainEntityType
import com.telsaria.ampjpb.pojo.PojoBeanFactory
import com.telsaria.ampjpb.pojo.PojoBeanUtils
import com.telsaria.ampjpb.ui.EntryModel
import com.telsaria.ampjpb.util.HProjectUtils
import com.telsaria.ampjpb.util.toPsiType
import com.telsaria.ampjpb.util.unwrapType
import com.telsaria.ampjpb.util.getWrapType
import com.telsaria.ampsbb.delegate.DelegateDialogState
import com.telsaria.ampsbb.delegate.SmartDelegationExtension
import com.telsaria.ampsbb.delegate.helper.PsiHelper
import com.telsaria.ampsbb.delegate.model.DelegationParamModel
import com.telsaria.ampsbb.delegate.model.DelegationTypeModel
import com.telsaria.ampsbb.delegate.model.TypeWrapper
import com.telsaria.ampsbb.delegate.model.psi.CustomMappingTypeWrapper
import com.telsaria.ampsbb.delegate.model.psi.MapStructDtoPsiTypeWrapper
import com.telsaria.ampsbb.delegate.model.psi.MappingPsiTypeWrapper
import com.telsaria.ampsbb.delegate.model.psi.ModelMapperDtoPsiTypeWrapper
import com.telsaria.ampsbb.delegate.model.psi.OriginalPsiTypeWrapper
import com.telsaria.ampsbb.delegate.model.psi.PsiTypeWrapper
import com.telsaria.ampsbb.delegate.repository.RepositoryDelegateExtension
import com.telsaria.ampsbb.delegate.targetPsiClass
import com.intellij.lang.java.JavaLanguage
import com.intellij.openapi.ui.popup.JBPopup
import com.intellij.openapi.ui.popup.JBPopupFactory
import com.intellij.psi.PsiClass
import com.intellij.psi.PsiType
import com.intellij.ui.ColoredListCellRenderer
import java.awt.ItemSelectable
import java.awt.event.ItemEvent
import javax.swing.JList
import javax.swing.ListSelectionModel

class DelegateTypeComboboxWithBrowseAndCreateActions(val state: DelegateDialogState) : ComboboxWithBrowseAndCreateActions<TypeWrapper>(DelegateTypeCombobox(state.project)) {
    private val context = state.context
    private val project = context.project

    init {
        // pick up mapping types created from the other type components of the same dialog
        state.subscribe(this) { model ->
            if (model is DelegateUserTypeModel && model.initiator != this)
                // The component's own broadcast is skipped because browse has already selected
                // that type here; other components' types pass through addUserDelegateType, which
                // keeps only those for the same entity.
                addUserDelegateType(model.userType)
        }
    }

    /**
     * Null until initTypeComponent runs; browse, create, the loader and the entity checks all read
     * it.
     */
    private var typeModel: DelegationTypeModel? = null

    private val comboBox: DelegateTypeCombobox
        get() = childComponent as DelegateTypeCombobox


    /**
     * Keeps the domain types of the class that are usable in this module: JPA needs a Spring Data
     * JPA project, and every other type decides through isAvailable. Each survivor becomes a
     * creator whose callback selects the entity bean, and only when the class and its bean both
     * exist.
     */
    private fun getSupportedRepositoryCreators(psiClass: PsiClass?): List<RepositoryDelegateExtension.RepositoryDelegateCreator> {
        val module = context.module
        val project = module.project
        val domainTypes = PojoBeanUtils.getDomainTypes(psiClass)
        return domainTypes
            .filter {
                if (it == DomainEntityType.JPA) {
                    HProjectUtils.isSpringDataJpaProject(project, module)
                } else {
                    it.isAvailable(project, module)
                }
            }
            .map {
                RepositoryDelegateExtension.RepositoryDelegateCreator(context, it) {
                    psiClass?.let {
                        PojoBeanFactory.getBean(psiClass)?.let { bean -> selectEntity(bean) }
                    }
                }
            }
    }

    /**
     * Single-choice popup in which each creator draws its own row through render; picking a row
     * hands that creator to the callback.
     */
    private fun getChooseRepositoryCreatorPopup(
        items: List<SmartDelegationExtension.DelegateElementCreator>,
        itemChosenCallback: (SmartDelegationExtension.DelegateElementCreator) -> Unit
    ): JBPopup {
        val builder = JBPopupFactory
            .getInstance()
            .createPopupChooserBuilder(items)
            .setRenderer(object : ColoredListCellRenderer<SmartDelegationExtension.DelegateElementCreator>() {
                override fun customizeCellRenderer(
                    list: JList<out SmartDelegationExtension.DelegateElementCreator>,
                    value: SmartDelegationExtension.DelegateElementCreator,
                    index: Int,
                    selected: Boolean,
                    hasFocus: Boolean
                ) {
                    value.render(this)
                }
            })
            .setSelectionMode(ListSelectionModel.SINGLE_SELECTION)

        return builder
            .setItemChosenCallback { itemChosenCallback(it) }
            .createPopup()
    }

    private fun notifyUserTypeCreated(userType: MappingPsiTypeWrapper) {
        state.modelUpdated(DelegateUserTypeModel(this, userType))
    }

    /**
     * A type built for another parameter or return value is reshaped with changeResultType around
     * this component's original type before it is added. restoreSelection runs after addItem to
     * keep the current choice.
     */
    private fun addUserDelegateType(userType: MappingPsiTypeWrapper) {
        if (sameEntityType(userType)) {
            changeResultType(userType)?.let { newType ->
                comboBox.addItem(newType)
                comboBox.restoreSelection()
            }
        }
    }

    /**
     * Gathers the not-yet-existing MapStruct mappers chosen anywhere in the selected methods, each
     * once, for addNewMapstructMappers.
     */
    private fun collectNewMappers(): List<NewMapperInfo> {
        return selectedModelResultTypes.filterIsInstance<MapStructDtoPsiTypeWrapper>().map { it.mapperInfo }.filterIsInstance<NewMapperInfo>().distinct()
    }

    /**
     * For each selected method, the result types of all its parameters plus its return type, with
     * unset (null) ones dropped.
     */
    private val selectedModelResultTypes: List<TypeWrapper>
        get() = state.selectedModels.flatMap { method -> method.params.map { it.resultType } + method.returnType.resultType }.filterNotNull()

    init {
        // Proceeds only when there is a target class, a bound typeModel and an original type that
        // is a PsiTypeWrapper; otherwise the click does nothing.
        addBrowseAction { _, _ ->
            state.targetPsiClass()?.let { psiClass ->
                typeModel?.also { typeModel ->
                    (typeModel.originalType as? PsiTypeWrapper)?.also { originalType ->
                        val entityType = originalType.type.unwrapType(project)
                        val resultType = typeModel.resultType
                        val dtoType = resultType?.type
                        // An OriginalPsiTypeWrapper means no DTO has been chosen yet, so the
                        // dialog starts without a DTO class.
                        val dtoTypeClass: PsiClass? = if (resultType !is OriginalPsiTypeWrapper) dtoType?.unwrapType(project)?.toPsiClass(project) else null
                        // Preselects the mapping kind from the wrapper already chosen; any other
                        // wrapper leaves it null.
                        val mappingType = when (resultType) {
                            is MapStructDtoPsiTypeWrapper -> DtoMappingType.MapStruct
                            is CustomMappingTypeWrapper -> DtoMappingType.Custom
                            is ModelMapperDtoPsiTypeWrapper -> DtoMappingType.ModelMapper
                            else -> null
                        }
                        // Parameters default to FROM_DTO and return values to TO_DTO.
                        val defaultDirection = if (typeModel is DelegationParamModel)
                            EntityToDtoMapperDialog.MappingDirection.FROM_DTO
                        else
                            EntityToDtoMapperDialog.MappingDirection.TO_DTO
                        val mapperModel = EntityToDtoMapperDialog.MapperModel(
                            entityType,
                            dtoTypeClass,
                            defaultDirection,
                            originalType.type.getWrapType(),
                            mappingType = mappingType,
                            mapperInfo = (resultType as? MappingPsiTypeWrapper)?.mapperInfo
                        )
                        val newMapperDialog = MapperDialogProvider.getInstance(project).entityToDtoMapperDialog(psiClass, mapperModel)
                        (newMapperDialog as? SpringBuddyEntityToDtoMapperDialog)?.apply {
                            addNewMapstructMappers(collectNewMappers())
                        }

                        // Cancelling leaves both the combo and typeModel.resultType untouched.
                        if (!newMapperDialog.showAndGet()) return@addBrowseAction
                        val newType = newMapperDialog.model.let { model ->
                            val type = when (model.mappingType) {
                                DtoMappingType.MapStruct -> createMapStructTypeWrapper(model, typeModel)
                                DtoMappingType.ModelMapper -> createModelMapperTypeWrapper(model, typeModel)
                                DtoMappingType.Custom -> createCustomTypeWrapper(model, typeModel)
                                // With no mapping kind chosen the browse action ends and nothing
                                // is stored.
                                null -> return@addBrowseAction
                            }
                            // If the wrapper could not be built, null is selected and
                            // typeModel.resultType becomes null; a built wrapper is also broadcast
                            // to sibling components.
                            comboBox.setSelectedClass(type)
                            type?.also { notifyUserTypeCreated(it) }
                        }
                        typeModel.resultType = newType
                    }
                }
            }
        }

        myBrowseButton.icon = JpaIcons.INSIGHT_NAVIGATE

        addCreateAction { _, _ ->
            val originalPsiClass = (typeModel?.originalType as? PsiTypeWrapper)?.let { it.type.unwrapType(project)?.toPsiClass(project) }
            val supportedRepositoryCreators = getSupportedRepositoryCreators(originalPsiClass)
            fun createEntity(creator: SmartDelegationExtension.DelegateElementCreator) =
                creator.createElement {
                    // After the element is created the list is cleared and reloaded so candidates
                    // include the new element.
                    comboBox.clear()
                    comboBox.load()
                }

            // A single creator runs at once; any other count shows the chooser popup under the
            // create button.
            if (supportedRepositoryCreators.size == 1) {
                createEntity(supportedRepositoryCreators.single())
            } else {
                getChooseRepositoryCreatorPopup(supportedRepositoryCreators, ::createEntity)
                    .showUnderneathOf(myCreateButton)
            }
        }
    }

    fun initTypeComponent(typeModel: DelegationTypeModel) {
        // Set first, because the loader, sameEntityType and changeResultType all read typeModel.
        this.typeModel = typeModel
        val box = comboBox
        // The loader runs on each load: shared user mapping types come first, then the target
        // provider's candidates, or none when no provider exists.
        box.loader = {
            userDelegateTypes + (SmartDelegationExtension.targetProvider(context)?.typeCandidates(context, typeModel) ?: emptyList())
        }
        box.clear()
        typeModel.resultType.also { box.setSelectedClass(it) }
        box.load()
        // Create is offered only for parameters whose original type resolves to a class that has a
        // domain type; return values never show it.
        myCreateButton.isVisible = when (typeModel) {
            is DelegationParamModel -> PojoBeanUtils.getDomainType((typeModel.originalType as? PsiTypeWrapper)?.type?.unwrapType(project)?.toPsiClass(project)) != null
            else -> false
        }
    }

    /**
     * Mapping types from all selected methods that map the same entity as this component, reshaped
     * to its original type and deduplicated.
     */
    private val userDelegateTypes: List<MappingPsiTypeWrapper>
        get() =
            selectedModelResultTypes.filterIsInstance<MappingPsiTypeWrapper>().filter { sameEntityType(it) }.mapNotNull { changeResultType(it) }.distinct()

    /**
     * Compares this component's unwrapped original type with the wrapper's entity type; with no
     * typeModel the left side is null.
     */
    private fun sameEntityType(type: MappingPsiTypeWrapper) =
        typeModel?.originalType?.type?.unwrapType(project) == type.entityType

    /**
     * Copies the wrapper with a result type rebuilt from this component's original type and the
     * wrapper's DTO type; null when typeModel or its original type is missing.
     */
    private fun changeResultType(type: MappingPsiTypeWrapper): MappingPsiTypeWrapper? {
        typeModel?.originalType?.type?.let { original ->
            return type.copy(PsiHelper.replaceGenericType(original, project, type.dtoType))
        }
        return null
    }

    /**
     * Fires only on SELECTED events and only for items that are EntryModel wrappers around a
     * TypeWrapper; other items are ignored.
     */
    fun addItemSelectedListener(listener: (TypeWrapper) -> Unit) {
        (childComponent as ItemSelectable).addItemListener {
            if (it.stateChange == ItemEvent.SELECTED) {
                ((it.item as? EntryModel<*>)?.item as? TypeWrapper)?.let(listener)
            }
        }
    }

    private fun <T : MappingPsiTypeWrapper> createMapperWrapper(model: EntityToDtoMapperDialog.MapperModel, typeModel: DelegationTypeModel, typeCreator: (PsiType, PsiType, PsiType, MapperInfo?, Boolean) -> T): T? {
        // Null when the original type is not a PsiTypeWrapper or the dialog returned no target
        // class.
        val originalType = (typeModel.originalType as? PsiTypeWrapper) ?: return null
        val dtoTypeClass = model.targetClass ?: return null
        // The DTO class is turned into a type suited to the target class's language before the
        // result type is built from it.
        val dtoType = PlatformSpecificTypeProvider.getInstance(project).getPlatformSpecificType(language(), dtoTypeClass.toPsiType())
        val resultType = PsiHelper.replaceGenericType(
            originalType.type,
            project,
            dtoType
        )
        // Arguments go to typeCreator in the order result type, unwrapped entity type, DTO type,
        // mapper info, collection flag.
        return typeCreator(
            resultType,
            originalType.type.unwrapType(project),
            dtoType,
            model.mapperInfo,
            model.isCollectionMapping
        )
    }
    /**
     * This and the two creators below differ only in which wrapper class they construct from the
     * shared createMapperWrapper values.
     */
    private fun createCustomTypeWrapper(model: EntityToDtoMapperDialog.MapperModel, typeModel: DelegationTypeModel): MappingPsiTypeWrapper? =
        createMapperWrapper(model, typeModel) { resultType, entityType, dtoType, mapperInfo, isCollectionMapping ->
            CustomMappingTypeWrapper(
                resultType,
                entityType,
                dtoType,
                mapperInfo,
                isCollectionMapping
            )
        }

    private fun createMapStructTypeWrapper(model: EntityToDtoMapperDialog.MapperModel, typeModel: DelegationTypeModel) =
        createMapperWrapper(model, typeModel) { resultType, entityType, dtoType, mapperInfo, isCollectionMapping ->
            MapStructDtoPsiTypeWrapper(
                resultType,
                entityType,
                dtoType,
                mapperInfo,
                isCollectionMapping
            )
        }

    private fun createModelMapperTypeWrapper(model: EntityToDtoMapperDialog.MapperModel, typeModel: DelegationTypeModel): MappingPsiTypeWrapper? =
        createMapperWrapper(model, typeModel) { resultType, entityType, dtoType, mapperInfo, isCollectionMapping ->
            ModelMapperDtoPsiTypeWrapper(
                resultType,
                entityType,
                dtoType,
                mapperInfo,
                isCollectionMapping
            )
        }

    /**
     * Falls back to Java when there is no target class.
     */
    private fun language() = state.targetPsiClass()?.language ?: JavaLanguage.INSTANCE
}
