/*
 * Builds a dialog where the user picks a target class and a mapping strategy (MapStruct,
 * ModelMapper or a custom mapper method) for a source type, and reads the choice back as a
 * MapperModel. The inner Panel keeps its state in PropertyGraph properties. The mapping-type radio
 * panel, the MapStruct combo box, the target-class field and the collection radio group all write
 * into those properties. Listeners on the properties then refresh the suggested method name, the
 * chosen mapper and which rows are visible. The dialog hands layout and validation to the panel,
 * and the top-level extension turns a finished model into a mapper class, reusing an existing one
 * or creating a new one.
 */
package com.telsaria.ampjpb.completion.bean.injection

import com.telsaria.ampintellij.module.HModule
import com.telsaria.ampintellij.msg.MainResourceBundle
import com.telsaria.ampintellij.ui.SSwingUtil
import com.telsaria.ampintellij.ui.items
import com.telsaria.ampintellij.ui.getSelectedItemTyped
import com.telsaria.ampintellij.ui.setSelectedItemTyped
import com.telsaria.ampintellij.ui.dialog.HDialogWrapper
import com.telsaria.ampintellij.util.ClassFinder
import com.telsaria.ampintellij.util.Fqn
import com.telsaria.ampintellij.util.PackageSuggestionUtils
import com.telsaria.ampintellij.util.capitalize
import com.telsaria.ampjpb.action.creation.mapping.AssociatedEntityClassField
import com.telsaria.ampjpb.action.creation.mapping.ClassCreateListener
import com.telsaria.ampjpb.action.creation.mapping.CustomMapperField
import com.telsaria.ampjpb.action.creation.mapping.ExistingMapperInfo
import com.telsaria.ampjpb.action.creation.mapping.MapperComboBoxWithAddButton
import com.telsaria.ampjpb.action.creation.mapping.MapperInfo
import com.telsaria.ampjpb.action.creation.mapping.MapperMethodReferenceInfo
import com.telsaria.ampjpb.action.creation.mapping.ModelMapper
import com.telsaria.ampjpb.action.creation.mapping.NewCustomMapperInfo
import com.telsaria.ampjpb.action.creation.mapping.custom.CustomMapperSearch
import com.telsaria.ampjpb.action.creation.mapping.mapstruct.MapStructUtil
import com.telsaria.ampjpb.action.creation.mapping.modelmapper.ModelMapperUtil
import com.telsaria.ampjpb.action.creation.projection.DtoAndMapperModel
import com.telsaria.ampjpb.action.creation.repository.DTOModel
import com.telsaria.ampjpb.action.creation.repository.DtoMappingType
import com.telsaria.ampjpb.completion.ExpressionCompletionProvider
import com.telsaria.ampjpb.flyway.ui.RadioButtonPanel
import com.telsaria.ampjpb.model.Entity
import com.telsaria.ampjpb.model.EntityPsi
import com.telsaria.ampjpb.model.SourceLanguage
import com.telsaria.ampjpb.msg.EntityResourceBundle
import com.telsaria.ampjpb.pojo.EntityPojoBean
import com.telsaria.ampjpb.pojo.PojoBeanUtils
import com.telsaria.ampjpb.ui.EnumRadioButtonGroup
import com.telsaria.ampjpb.util.sourceRoot
import com.telsaria.ampjpb.util.findLibraryClass
import com.telsaria.ampjpb.util.fqnWithoutGenerics
import com.telsaria.ampjpb.util.getFqn
import com.telsaria.ampjpb.util.module
import com.telsaria.ampjpb.util.toPsiClass
import com.telsaria.ampjpb.util.toPsiType
import com.intellij.openapi.editor.event.DocumentEvent
import com.intellij.openapi.editor.event.DocumentListener
import com.intellij.openapi.observable.properties.PropertyGraph
import com.intellij.openapi.observable.util.BindUtil
import com.intellij.openapi.ui.ValidationInfo
import com.intellij.openapi.util.text.StringUtil
import com.intellij.psi.PsiClass
import com.intellij.psi.PsiDirectory
import com.intellij.psi.PsiMethod
import com.intellij.psi.PsiType
import com.intellij.util.ui.FormBuilder

import java.awt.Dimension
import java.awt.ItemSelectable
import java.awt.event.ItemEvent

import javax.swing.DefaultComboBoxModel
import javax.swing.JComboBox
import javax.swing.JComponent
import javax.swing.JLabel
import javax.swing.JTextField

import org.jetbrains.uast.UMethod
import com.telsaria.ampjpb.action.creation.mapping.MapperCreator
import com.telsaria.ampjpb.action.creation.mapping.MapperDefaultMethod
import com.telsaria.ampjpb.action.creation.mapping.MapperModel
import com.telsaria.ampjpb.action.creation.mapping.NewMapperInfo
import com.intellij.util.lateinitVal

/**
 * Title, focus, layout and validation all go through the panel, which subclasses may replace
 * because it is open.
 */
abstract class EntityToDtoMapperDialog(
    val context: PsiClass,
    val mapperModel: MapperModel,
    private val newElementDir: PsiDirectory? = null,
): HDialogWrapper(context.project) {
    /**
     * TO_DTO treats the source type as the mapping input and the target class as the output.
     * FROM_DTO swaps the two when a method name is built or an existing method is searched.
     */
    enum class MappingDirection {
        TO_DTO, FROM_DTO
    }
    enum class CollectionMappingType(val caption: String) {
        STREAM(EntityResourceBundle.message("mapStruct.collectionMappingStream")),
        COLLECTION(EntityResourceBundle.message("mapStruct.collectionMappingCollection"));

        /**
         * Returning the localized caption makes radio buttons and combo entries show readable text
         * instead of the constant name.
         */
        override fun toString(): String {
            return caption
        }
    }
    /**
     * Created during construction, before the init block below sets the title.
     */
    protected open val panel: Panel = Panel(context, mapperModel)

    /**
     * Rebuilt from the panel's current state on every read, so callers get a fresh snapshot each
     * time.
     */
    val model get() = panel.model

    /**
     * With no fixed target class, focus starts in the target-class editor so the user can type it
     * at once. Otherwise it starts on the MapStruct mapper combo box.
     */
    override fun getPreferredFocusedComponent(): JComponent {
        return if (mapperModel.targetClass == null) {
            panel.dtoField.editorTextField
        } else panel.mapStructComboBox.childComponent
    }

    init {
        // The message key depends on the direction, and both keys take the source type's short
        // name as their argument.
        title = if (MappingDirection.TO_DTO == mapperModel.mappingDirection) {
            EntityResourceBundle.message("mapper.map.to", Fqn.ofType(mapperModel.sourceType).getName(false))
        } else {
            EntityResourceBundle.message("mapper.map.from", Fqn.ofType(mapperModel.sourceType).getName(false))
        }
    }

    override fun createCenterPanel(): JComponent = panel.create()

    /**
     * A panel error takes precedence, and the base validation runs only when the panel reports
     * none.
     */
    override fun doValidate(): ValidationInfo? = panel.doValidate() ?: super.doValidate()

    /**
     * Snapshot of the dialog input or result. targetClassFqn defaults to the target class's
     * qualified name, but it may be given on its own to prefill the target field without a
     * resolved class.
     */
    class MapperModel(
        val sourceType: PsiType,
        val targetClass: PsiClass? = null,
        val mappingDirection: MappingDirection = MappingDirection.TO_DTO,
        val wrapType: ExpressionCompletionProvider.WrapType? = null,
        val collectionMappingType: CollectionMappingType = CollectionMappingType.STREAM,
        val mappingType: DtoMappingType? = null,
        val mapperInfo: MapperInfo? = null,
        val dtoModel: DTOModel? = null,
        val targetClassFqn: String? = targetClass?.qualifiedName,
        val sourceLanguage: SourceLanguage? = null
    ) {
        // True only when a wrap type exists and COLLECTION is chosen. With a null wrapType it is
        // false whatever collectionMappingType holds.
        @get:JvmName("getIsCollectionMapping")
        val isCollectionMapping get() = wrapType != null
                && collectionMappingType == CollectionMappingType.COLLECTION
    }

    /**
     * Holds all editable state. initialModel is read for initial values and later only for fixed
     * facts such as direction, source type, target FQN and source language.
     */
    open inner class Panel(val context: PsiClass, val initialModel: MapperModel) {
        protected val project = context.project
        protected val module = context.module()
        /**
         * Null when the source type does not resolve to a class, and then the mapper suppliers
         * below return null.
         */
        protected val entity = initialModel.sourceType.toPsiClass()?.let { EntityPsi.getInstance(it) }
        protected val propertyGraph = PropertyGraph()
        protected val sourceClass = propertyGraph.property(initialModel.sourceType)
        protected val wrapType = propertyGraph.property(initialModel.wrapType)
        protected val mapperInfo = propertyGraph.property(initialModel.mapperInfo)
        protected val collectionMappingType = propertyGraph.property(initialModel.collectionMappingType)
        /**
         * Prefilled only when the initial mapper is a method reference. Otherwise it stays empty
         * until a target class is resolved.
         */
        protected val mappingMethodName = propertyGraph.property(
                (initialModel.mapperInfo as? MapperMethodReferenceInfo)?.methodName ?: ""
        )
        protected val typeFqn = propertyGraph.property(initialModel.sourceType.canonicalText)
        /**
         * Computed on first read. An explicit type wins, then MapStruct if the project uses it,
         * then ModelMapper, and Custom otherwise.
         */
        protected val mappingType = propertyGraph.lazyProperty {
            initialModel.mappingType ?: if (MapStructUtil.isMapStructProject(project, module)) {
                DtoMappingType.MapStruct
            } else if (ModelMapperUtil.isModelMapperProject(project, module)) {
                DtoMappingType.ModelMapper
            } else {
                DtoMappingType.Custom
            }
        }
        protected val dtoModel = propertyGraph.property(initialModel.dtoModel)
        protected val collectionMappingField = EnumRadioButtonGroup(CollectionMappingType::class.java)
        /**
         * targetClassFqn is left to its default from dtoField.psiClass, and sourceLanguage stays
         * null.
         */
        val model get() = MapperModel(
            sourceClass.get(),
            dtoField.psiClass,
            initialModel.mappingDirection,
            wrapType.get(),
            collectionMappingType.get(),
            mappingType.get(),
            resultMapperInfo(),
            dtoModel.get()
        )

        /**
         * Passing DtoCreateListener means a DTO created from this field fills in the rest of the
         * panel.
         */
        val dtoField: AssociatedEntityClassField = AssociatedEntityClassField(
            project,
            context,
            DtoCreateListener(),
            null,
            false,
            newElementDir,
            null,
            mapperInfo.get()
        ).apply {
            entityClass = sourceClass.get().toPsiClass()
            isMapStructAvailable = false
            // Mirrors every later change of the panel's mapperInfo into the field, so both stay in
            // step.
            this@Panel.mapperInfo.afterChange { mapperInfo = it }
        }

        /**
         * Bound both ways to mappingMethodName. In the form built here, only its preferred size is
         * used, to size a placeholder label.
         */
        private val mapperMethodNameField = JTextField().apply {
            BindUtil.bind(this@apply, mappingMethodName)
        }
        /**
         * Base directory for new mappers and for the source-root fallback in resultMapperInfo.
         */
        val psiDirectory: PsiDirectory = newElementDir
                ?: context.containingFile.containingDirectory
        val mapStructComboBox = MapperComboBoxWithAddButton.create(
            project, psiDirectory
        ) {
            // Supplies the entity bean lazily, casting the EntityPsi to Entity. It returns null
            // when the source is not an entity.
            entity?.let { EntityPojoBean(it as Entity) }
        }
        /**
         * Starts with the text from getDefaultCustomMapper, which is computed during construction.
         */
        val customMapperFileField = CustomMapperField(
            project, psiDirectory,
            getDefaultCustomMapper()
        ) {
            entity?.let { EntityPojoBean(it as Entity) }
        }
        /**
         * The when over every DtoMappingType is exhaustive, so a new enum entry must get a label
         * here.
         */
        protected val mappingTypeField = RadioButtonPanel(DtoMappingType.entries) {
            when (it) {
                DtoMappingType.MapStruct -> "MapStruct"
                DtoMappingType.ModelMapper -> "ModelMapper"
                DtoMappingType.Custom -> "Custom mapper method"
            }
        }.also { panel ->
            panel.selectedItem = mappingType.get()
            panel.addSelectionChangedListener(object : RadioButtonPanel.SelectionChangedListener {
                override fun selectionChanged(itemEvent: ItemEvent, selectedValue: Any?) {
                    // Setting the property fires its afterChange listeners, which toggle row
                    // visibility (visibleAt) and recompute mapperInfo (registered in init).
                    mappingType.set(panel.selectedItem!!)
                }
            })
        }
        /**
         * Order matters. The mappingType listener is registered last, so forcing Custom for
         * non-POJO sources does not overwrite the initial mapperInfo. initDtoField runs after the
         * MapStruct combo is set up.
         */
        init {
            initCollectionTypeMappingField()
            initMapStructField()
            // Sources that are neither a POJO nor a domain entity can only use a custom mapper, so
            // both the radio panel and the property are switched.
            if (!isPojoOrEntityField()) {
                mappingTypeField.selectedItem = DtoMappingType.Custom
                mappingType.set(DtoMappingType.Custom)
            }
            initDtoField()
            mappingType.afterChange { mapperInfo.set(resultMapperInfo()) }
        }

        private fun initDtoField() {
            // The text is set before any listener is attached, so the initial value does not
            // trigger targetClassUpdated. A fixed target also disables the field, which skips the
            // required check in doValidate.
            dtoField.editorTextField.text = initialModel.targetClassFqn ?: ""
            if (initialModel.targetClassFqn != null) {
                dtoField.isEnabled = false
            } else {
                dtoField.editorTextField.addDocumentListener(object : DocumentListener {
                    override fun documentChanged(event: DocumentEvent) {
                        // Runs on every edit, and text that does not resolve to a class, such as a
                        // partly typed name, is ignored.
                        val targetClass = project.findLibraryClass(dtoField.editorTextField.text) ?: return
                        targetClassUpdated(targetClass)
                    }
                })
            }
        }

        /**
         * Both steps read the target from dtoField.psiClass: first the method name is refreshed,
         * then the MapStruct selection.
         */
        fun targetClassUpdated(targetClass: PsiClass) {
            updateMapperMethodName()
            updateMapstructVariants()
        }

        private fun updateMapperMethodName() {
            val targetClass = dtoField.psiClass ?: return
            // For example, with source Order and target OrderDto, TO_DTO gives the pair (Order,
            // OrderDto) and FROM_DTO gives (OrderDto, Order).
            val (sourceType, targetType) =
                if (MappingDirection.TO_DTO == initialModel.mappingDirection) {
                    sourceClass.get() to targetClass.toPsiType()
                } else {
                    targetClass.toPsiType() to sourceClass.get()
                }
            // Reuses the name of the first matching method already in the context class. Otherwise
            // it builds one, e.g. mapOrderToOrderDto.
            val method = findExistMappingMethod(context, sourceType, targetType).firstOrNull()
            mappingMethodName.set(
                method?.name
                        ?: buildMappingMethodName(
                            Fqn.ofType(sourceType).className,
                            Fqn.ofType(targetType).className
                        )
            )
        }

        /**
         * An already chosen MapStruct mapper is kept, and added to the combo model if it is
         * missing. Otherwise a mapper that already covers this class pair is searched for and
         * selected, which may be null.
         */
        private fun updateMapstructVariants() {
            val mapstructBox = mapStructComboBox.childComponent as MapperComboBoxWithAddButton.MapperComboBox
            // A mapperInfo of another mapping type counts as no MapStruct selection.
            val selectedMapper = mapperInfo.get()?.takeIf { it.mappingType == DtoMappingType.MapStruct }
            val mapperComboboxModel = mapstructBox.model as DefaultComboBoxModel<MapperInfo>
            if (selectedMapper != null) {
                if (!hasMapper(mapperComboboxModel, selectedMapper)) {
                    mapperComboboxModel.addElement(selectedMapper)
                }
                mapstructBox.selectedItem = selectedMapper
            } else {
                mapperInfo.set(findSuitableMapper())
                mapstructBox.selectedItem = mapperInfo.get()
            }
        }

        /**
         * Walks the combo entries in order and checks only existing mappers. It returns the first
         * whose mappings pair the source and target in either orientation, or null.
         */
        private fun findSuitableMapper(): MapperInfo? {
            val mapstructBox = mapStructComboBox.childComponent as MapperComboBoxWithAddButton.MapperComboBox
            val targetClass = dtoField.psiClass
            for (i in 0 until mapstructBox.model.size) {
                val mapperInfo = mapstructBox.model.getElementAt(i)
                if (mapperInfo is ExistingMapperInfo) {
                    val mapper = MapStructUtil.getMappingsForClass(mapperInfo.psiClass!!).asSequence().firstOrNull {
                        (it.entityPointer.element == sourceClass.get() && it.dtoPointer.element == targetClass)
                        || (it.entityPointer.element == targetClass && it.dtoPointer.element == sourceClass.get())
                    }
                    if (mapper != null) {
                        return mapperInfo
                    }
                }
            }
            return null
        }

        /**
         * Compares with ==, which in Kotlin uses equals.
         */
        private fun <T> hasMapper(model: DefaultComboBoxModel<T>, selectedMapper: T): Boolean {
            for (i in 0 until model.size) {
                val mapper = model.getElementAt(i)
                if (mapper == selectedMapper) return true
            }
            return false
        }

        /**
         * For source User and target UserDto, COLLECTION gives mapUsersToUserDtos, and STREAM
         * gives mapUserToUserDto.
         */
        private fun buildMappingMethodName(source: String, target: String) :String {
            return if (CollectionMappingType.COLLECTION == collectionMappingType.get()) {
                "map${StringUtil.pluralize(source.capitalize())}To${StringUtil.pluralize(target.capitalize())}"
            }  else {
                "map${source.capitalize()}To${target.capitalize()}"
            }
        }

        /**
         * Only a MapStruct mapperInfo is preselected, and any other kind leaves the combo without
         * a selection. The listener handles SELECTED events only, so deselection does not clear
         * mapperInfo. A non-MapperInfo item sets it to null.
         */
        private fun initMapStructField() {
            val initialMapperInfo = mapperInfo.get()
                    ?.takeIf { it.mappingType == DtoMappingType.MapStruct }
            (mapStructComboBox.childComponent as JComboBox<MapperInfo>)
                .setSelectedItemTyped(initialMapperInfo)
            (mapStructComboBox.childComponent as ItemSelectable)
                .addItemListener { event ->
                    if (event.stateChange == ItemEvent.SELECTED) {
                        mapperInfo.set(event.item as? MapperInfo)
                        updateCollectionMappingField()
                    }
                }
        }

        /**
         * The width is fixed at 500 pixels, while the height comes from the form's own layout.
         */
        fun create(): JComponent {
            val panel = FormBuilder()
                .addComponent(mappingTypeField)
                .also { addComponents(it) }
                .getPanel()
                .also {
                    it.preferredSize = Dimension(500, it.preferredSize.height)
                }
            SSwingUtil.addExtraHeightInWindowsForNewUI(panel)
            return panel
        }

        /**
         * Each row shows or hides with the mapping type through visibleAt. ModelMapper gets blank
         * labels sized like the real fields, and the collection rows are added only when a wrap
         * type exists.
         */
        protected open fun addComponents(formBuilder: FormBuilder) {
            formBuilder.addComponent(mappingTypeField)
                .addLabeledComponent(EntityResourceBundle.title("source.class"), JTextField().apply {
                    BindUtil.bind(this@apply, typeFqn)
                    isEnabled = false
                })
                .addLabeledComponent(EntityResourceBundle.title("target.class"), dtoField)
                .addLabeledComponent(
                    JLabel(EntityResourceBundle.title("mapStruct.mapper")).visibleAt(DtoMappingType.MapStruct),
                    mapStructComboBox.visibleAt(DtoMappingType.MapStruct)
                )
                .addLabeledComponent(
                    JLabel(MainResourceBundle.title("class")).visibleAt(DtoMappingType.Custom),
                    customMapperFileField.visibleAt(DtoMappingType.Custom)
                )
                .addLabeledComponent(
                    JLabel(" ").visibleAt(DtoMappingType.ModelMapper),
                    // ---- mappingMethodNameField ----
                    JLabel(" ").apply {
                        preferredSize = mapperMethodNameField.preferredSize
                    }.visibleAt(DtoMappingType.ModelMapper)
                )
            if (wrapType.get() != null) {
                formBuilder
                    .addComponent(
                        collectionMappingField.visibleAt(DtoMappingType.MapStruct)
                    )
                    .addComponent(
                        JLabel(" ").apply {
                        preferredSize = collectionMappingField.preferredSize
                        }.visibleAt(DtoMappingType.ModelMapper)
                    )
            }
        }

        /**
         * False when the source type does not resolve to a class.
         */
        private fun isPojoOrEntityField(): Boolean {
            return sourceClass.get().toPsiClass()
                    ?.let { PojoBeanUtils.isPojo(it) || PojoBeanUtils.isDomainEntity(it) } ?: false
        }

        /**
         * The first failing check wins. The target class is required only while its field is
         * editable, and MapStruct also needs a selected mapper.
         */
        fun doValidate(): ValidationInfo? {
            return when {
                dtoField.isEnabled && dtoField.psiClass == null -> {
                    ValidationInfo(
                        MainResourceBundle.message("field.required", EntityResourceBundle.message("target.class")),
                        dtoField.editorTextField
                    )
                }
                mappingType.get() == DtoMappingType.MapStruct
                  && mapperInfo.get() == null -> {
                    ValidationInfo(
                        MainResourceBundle.message("field.required", EntityResourceBundle.message("mapStruct.mapper")),
                        mapStructComboBox.childComponent
                    )
                }
                else -> null
            }
        }

        /**
         * For Custom, a mapper just created from the field wins. Otherwise the field text is
         * looked up as an existing class, and if that fails it is parsed into a new mapper to
         * create.
         */
        private fun resultMapperInfo(): MapperInfo? {
            return when (mappingType.get()) {
                DtoMappingType.MapStruct -> mapperInfo.get()
                DtoMappingType.ModelMapper -> ModelMapper()
                DtoMappingType.Custom -> customMapperFileField.newMapperInfo
                        ?: ClassFinder.findClass(project, customMapperFileField.text)
                            .let { mapperClass ->
                                if (mapperClass == null) {
                                    // For "com.acme.UserMapping" this gives class "UserMapping" in
                                    // package "com.acme". Text without a dot yields the whole text
                                    // as the class name and an empty package.
                                    val className = customMapperFileField.text.substringAfterLast('.')
                                    val pack = customMapperFileField.text.substringBeforeLast('.', "")
                                    // Uses the directory's source root when one exists, otherwise
                                    // the directory itself.
                                    val root = psiDirectory.sourceRoot ?: psiDirectory
                                    NewCustomMapperInfo(className, pack, root)
                                } else {
                                    ExistingMapperInfo(mapperClass, DtoMappingType.Custom)
                                }
                            }
            }
        }

        /**
         * Does nothing without a wrap type. It picks COLLECTION when the selected existing mapper
         * already has a matching collection method, and STREAM in every other case. The target
         * comes from the raw field text.
         */
        fun updateCollectionMappingField() {
            if (wrapType.get() == null) return
            val mapperInfo = (mapStructComboBox.childComponent as JComboBox<*>)
                    .getSelectedItemTyped<MapperInfo>()
            val dtoClassFqn = dtoField.editorTextField.text
            if (mapperInfo is ExistingMapperInfo) {
                val mapperMethod = MapStructUtil.findMapperMethod(
                    mapperInfo.psiClass!!, sourceClass.get().canonicalText, dtoClassFqn,
                    true, null, wrapType.get()
                )
                collectionMappingField.selectedValue = (
                    if (mapperMethod != null) CollectionMappingType.COLLECTION else CollectionMappingType.STREAM
                )
            } else {
                collectionMappingField.selectedValue = (CollectionMappingType.STREAM)
            }
        }

        /**
         * The row is hidden without a wrap type. Choosing a type regenerates the method name, so
         * it switches between singular and plural, and null selections are ignored.
         */
        private fun initCollectionTypeMappingField() {
            collectionMappingField.isVisible = wrapType.get() != null
            collectionMappingField.selectedValue = (collectionMappingType.get())
            collectionMappingField.itemSelectedListener = {
                if (it != null) {
                    collectionMappingType.set(it)
                    updateMapperMethodName()
                }
            }
        }

        /**
         * Precedence: the class FQN of the first custom mapping method found for the source type
         * is returned as is. Otherwise the target's package plus a dot is used, then the module's
         * base package plus a dot, then an empty prefix. The prefix gets "mapping" for Kotlin and
         * "Mapping" otherwise. For example, target com.acme.UserDto in Java gives
         * com.acme.Mapping.
         */
        private fun getDefaultCustomMapper(): String {
            val mappedMethod: UMethod? = CustomMapperSearch.getInstance(project)
                .findCustomMethods(initialModel.sourceType.fqnWithoutGenerics(), null, context.resolveScope)
                    .firstOrNull()
            return mappedMethod?.javaPsi?.getFqn()?.classFqn?.externalFullName ?:
            (
                initialModel.targetClassFqn
                    ?.let {
                        it.substringBeforeLast('.') + "."
                    } ?:
                module?.let { HModule.of(it) }?.sourceRoots?.firstOrNull()
                    ?.let { PackageSuggestionUtils.findBasePackage(it) }
                    ?.let { "$it." } ?: ""
            ) + (if ((initialModel.sourceLanguage
                    ?: SourceLanguage.from(context.language)) == SourceLanguage.KOTLIN)
                    "mapping" else "Mapping"
            )
        }

        /**
         * Keeps methods with exactly one parameter whose type accepts the source type and whose
         * return type is assignable from the target type.
         */
        private fun findExistMappingMethod(containingClass: PsiClass, sourceType: PsiType,
                                           targetType: PsiType): List<PsiMethod> {
            return containingClass.methods.filter {
                val parameters = it.parameterList.parameters
                parameters.size == 1
                        && it.returnType?.isAssignableFrom(targetType) == true
                        && parameters.any { parameter ->
                    parameter.type.isAssignableFrom(sourceType)
                }
            }
        }

        /**
         * Applies visibility at once and again after each mappingType change. Every call adds one
         * more listener for the panel's lifetime.
         */
        protected fun <T: JComponent> T.visibleAt(vararg types: DtoMappingType): T {
            Runnable {
                isVisible = types.contains(mappingType.get())
            }.let {  runnable ->
                runnable.run()
                mappingType.afterChange {
                    runnable.run()
                }
            }
            return this
        }

        /**
         * Fills the panel from a DTO created through the target field. It sets the text and DTO
         * model, puts the created mapper into the widget for its type, and then selects that type.
         */
        inner class DtoCreateListener : ClassCreateListener {
            override fun created(dtoClass: PsiClass, dtoAndMapperModel: DtoAndMapperModel?) {
                dtoField.editorTextField.text = dtoClass.qualifiedName ?: ""
                dtoModel.set(dtoAndMapperModel?.dtoModel)
                val mapperModel = dtoAndMapperModel?.mapperModel
                val mapperInfo = mapperModel?.mapperInfo
                when(mapperInfo?.mappingType) {
                    DtoMappingType.Custom -> {
                        customMapperFileField.text = mapperInfo.fqn
                        customMapperFileField.newMapperInfo = mapperInfo
                    }
                    DtoMappingType.MapStruct -> {
                        // Adds the mapper only if absent, so repeated creation does not duplicate
                        // combo entries.
                        if (!mapStructComboBox.comboBox.items.contains(mapperInfo)) {
                            mapStructComboBox.comboBox.addItem(mapperInfo)
                        }
                        mapStructComboBox.comboBox.setSelectedItemTyped(mapperInfo)
                    }
                    else -> {}
                }
                if (mapperInfo != null) {
                    mappingTypeField.selectedItem = mapperInfo.mappingType
                }
            }
        }
    }
}

/**
 * Creation of mapper class and methods (If necessary)
 */
internal fun EntityToDtoMapperDialog.MapperModel.getOrCreateMapperClass(
    isEntityToDto: Boolean,
    entityClass: PsiClass,
    wrapType: ExpressionCompletionProvider.WrapType?,
    dtoPsiClass: PsiClass?
): PsiClass {
    // Fails with IllegalArgumentException when no mapper is chosen or no target class is
    // available. An explicit dtoPsiClass overrides the model's targetClass.
    val selectedMapperInfo = requireNotNull(mapperInfo)
    val dtoClass = requireNotNull(dtoPsiClass ?: targetClass)

    val project = entityClass.project

    // This is the mapping package's MapperModel used by the creators, not the dialog's nested
    // class. It requests one default method by direction and carries the wrap type only for
    // collection mapping.
    val mapperModel = MapperModel(
        mapperInfo = selectedMapperInfo,
        dtoClassFqn = dtoClass.qualifiedName!!,
        entityClassFqn = entityClass.qualifiedName!!,
        dtoClassName = dtoClass.name!!,
        entityClassName = entityClass.name!!,
        defaultMethods = if (isEntityToDto) arrayOf(MapperDefaultMethod.TO_DTO) else arrayOf(MapperDefaultMethod.TO_ENTITY),
        wrapType = if (isCollectionMapping) wrapType else null,
    )
    // Set after construction so the creator sees the project's MapStruct component model.
    mapperModel.mapStructComponentModel = MapStructUtil.getMapStructComponentModel(project)

    var mapperClass: PsiClass by lateinitVal()

    // An existing mapper is changed only when no matching mapper method is found, and a
    // NewMapperInfo is always created.
    if (selectedMapperInfo is ExistingMapperInfo) {
        mapperClass = requireNotNull(selectedMapperInfo.psiClass)
        val mapperMethod = MapStructUtil.findMapperMethod(mapperClass, entityClass.qualifiedName!!, dtoClass.qualifiedName!!, dtoPsiClass == null, null, mapperModel.wrapType)
        if (mapperMethod == null) {
            // The safe call means nothing is updated when no creator matches the class. A missing
            // DTO model is replaced by a fresh DTOModel for the project.
            MapperCreator.getInstance(mapperClass)?.updateExistsClass(mapperClass, mapperModel, dtoModel ?: DTOModel(project))
        }
    } else if (selectedMapperInfo is NewMapperInfo) {
        // The created class is asserted non-null, so a null result from create throws here.
        mapperClass = MapperCreator.getInstanceForElement(dtoClass).create(selectedMapperInfo, mapperModel, dtoModel ?: DTOModel(project))!!
    }
    return mapperClass
}
