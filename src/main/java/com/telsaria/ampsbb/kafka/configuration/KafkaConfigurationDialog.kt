/*
 * Collects Kafka client settings for a module in a dialog and turns them into a
 * KafkaConfigurationModel through createResult. Each input is an observable GraphProperty from one
 * PropertyGraph, and createCenterPanel binds these properties to form components. When the message
 * class changes, the producer value serializer and the consumer value deserializer are rewritten
 * to match it. Class-name fields use InheritorEditorComboBox, which keeps its editor document and
 * its property in step in both directions. A shared AtomicBoolean stops an update on one side from
 * echoing back to the other.
 */
package com.telsaria.ampsbb.kafka.configuration

import com.telsaria.ampintellij.properties.PropertySource
import com.telsaria.ampintellij.ui.dialog.HDialogWrapper
import com.telsaria.ampjpb.util.swing.JpbComboBoxWithComment
import com.telsaria.ampsbb.facet.configurationClassComboBox
import com.telsaria.ampsbb.kafka.configuration.tree.KafkaConfiguration
import com.telsaria.ampsbb.kafka.util.getSpringBootVersionOrThrow
import com.telsaria.ampsbb.msg.SpringBundle
import com.telsaria.ampsbb.ui.createPropertySourceField
import com.telsaria.ampsbb.ui.create.clazz.ClassInfo
import com.telsaria.ampsbb.ui.create.clazz.bind
import com.telsaria.ampsbb.util.TypeEditorUtil
import com.telsaria.ampsbb.util.mandatory
import com.telsaria.ampsbb.util.mandatoryComboBox
import com.telsaria.ampsbb.util.withTooltip
import com.intellij.ide.highlighter.JavaFileType
import com.intellij.openapi.editor.Document
import com.intellij.openapi.module.Module
import com.intellij.openapi.observable.properties.GraphProperty
import com.intellij.openapi.observable.properties.PropertyGraph
import com.intellij.openapi.project.Project
import com.intellij.openapi.util.Version
import com.intellij.psi.JavaCodeFragment
import com.intellij.ui.EditorComboBox
import com.intellij.ui.dsl.builder.AlignX
import com.intellij.ui.dsl.builder.Cell
import com.intellij.ui.dsl.builder.Row
import com.intellij.ui.dsl.builder.bindText
import com.intellij.ui.dsl.builder.columns
import com.intellij.ui.dsl.builder.panel
import java.util.concurrent.atomic.AtomicBoolean
import javax.swing.ComboBoxEditor
import javax.swing.JComponent
import javax.swing.ListCellRenderer

class KafkaConfigurationDialog(private val module: Module) : HDialogWrapper(module.project) {

    private val propertyGraph = PropertyGraph()

    /**
     * Lazy properties compute their default on first access; only propertySource below is created
     * eagerly with null.
     */
    private val bootstrapServers: GraphProperty<String> = propertyGraph.lazyProperty { "localhost:9092" }
    private val consumerGroup: GraphProperty<String> = propertyGraph.lazyProperty { "" }
    private val consumerKeyDeserializer: GraphProperty<String> =
        propertyGraph.lazyProperty { "org.apache.kafka.common.serialization.Deserializer" }
    private val consumerValueDeserializer: GraphProperty<String> =
        propertyGraph.lazyProperty { "org.apache.kafka.common.serialization.Deserializer" }

    private val producerKeySerializer: GraphProperty<String> =
        propertyGraph.lazyProperty { "org.apache.kafka.common.serialization.Serializer" }
    private val producerValueSerializer: GraphProperty<String> =
        propertyGraph.lazyProperty { "org.apache.kafka.common.serialization.Serializer" }

    private val messageClass: GraphProperty<String> = propertyGraph.lazyProperty { "java.lang.String" }

    private val configurationClass: GraphProperty<ClassInfo?> =
        propertyGraph.lazyProperty { null }

    private val propertySource: GraphProperty<PropertySource?> = propertyGraph.property(null)

    /**
     * Re-read from the module on every access, so createResult, isBoot4 and each rebuild of the
     * serializer maps query the module again.
     */
    private val springBootVersion: Version
        get() = getSpringBootVersionOrThrow(module)
    /**
     * True for 4.0 and any later version; it picks the Jackson-prefixed JSON class names instead
     * of the plain Json ones.
     */
    private val isBoot4: Boolean get() = springBootVersion.isOrGreaterThan(4, 0)

    init {
        // Kotlin runs property initializers and init blocks in declaration order, so every
        // property above exists before init() builds the panel through createCenterPanel.
        init()
        title = SpringBundle.message("spring.kafka.configuration.dialog.title")
    }


    /**
     * Requires a selected configuration class, or the !! throws. Key types are found by looking up
     * the chosen key (de)serializer name in the maps: "...StringDeserializer" yields
     * "java.lang.String", while a custom name or a generic one such as "...JsonDeserializer<Foo>"
     * has no exact key and falls back to "java.lang.Object".
     */
    fun createResult() = KafkaConfigurationModel(
        springBootVersion,
        bootstrapServers = bootstrapServers.get(),
        group = consumerGroup.get(),
        consumerKeyDeserializer = consumerKeyDeserializer.get(),
        consumerValueDeserializer = consumerValueDeserializer.get(),
        producerKeySerializer = producerKeySerializer.get(),
        producerValueSerializer = producerValueSerializer.get(),
        messageClass = messageClass.get(),
        classInfo = configurationClass.get()!!,
        consumerKeyType = getDeserializers().filter { it.key == consumerKeyDeserializer.get() }.entries.firstOrNull()?.value
            ?: "java.lang.Object",
        producerKeyType = getSerializers().filter { it.key == producerKeySerializer.get() }.entries.firstOrNull()?.value
            ?: "java.lang.Object",
        propertySource = propertySource.get()
    )

    override fun createCenterPanel(): JComponent {
        val dialogPanel = panel {

            row(SpringBundle.title("configuration.class")) {
                configurationClassComboBox(module).bind(configurationClass)
                    .align(AlignX.FILL)
                    .validationOnApply {
                        // Blocks OK while the combo box has no selection.
                        if (it.selectedItem == null) error("Is required")
                        else null
                    }
            }

            createPropertySourceField(module, propertySource)

            row(SpringBundle.title("spring.kafka.bootstrap-servers")) {
                textField().bindText(bootstrapServers)
                    .withTooltip(SpringBundle.message("spring.kafka.bootstrap-servers.tooltip"))
                    .align(AlignX.FILL)
                    .mandatory()
            }
            row(SpringBundle.title("spring.kafka.message.class")) {
                // Autocompletion is forced here even outside Kafka projects, and the offered
                // history is the list of Java types from the serializer map, not serializer class
                // names.
                editor(project, messageClass, isForceAutocompletion = true)
                    .align(AlignX.FILL)
                    .withHistory(*getSerializers().values.toTypedArray())
                    .mandatoryComboBox()
            }

            group(SpringBundle.title("spring.kafka.consumer")) {
                row(SpringBundle.title("spring.kafka.group-id")) {
                    textField().bindText(consumerGroup)
                        .withTooltip(SpringBundle.message("spring.kafka.group-id.tooltip"))
                        .align(AlignX.FILL)
                        .mandatory()
                }
                row(SpringBundle.title("spring.kafka.key.deserializer")) {
                    editor(project, consumerKeyDeserializer)
                        .align(AlignX.FILL)
                        .withHistory(*getDeserializers().keys.toTypedArray())
                        .mandatoryComboBox()
                }
                row(SpringBundle.title("spring.kafka.value.deserializer")) {
                    editor(project, consumerValueDeserializer)
                        .align(AlignX.FILL)
                        .withHistory(*getDeserializers().keys.toTypedArray())
                        .mandatoryComboBox()
                }
            }
            group(SpringBundle.title("spring.kafka.producer")) {
                row(SpringBundle.title("spring.kafka.key.serializer")) {
                    editor(project, producerKeySerializer)
                        .align(AlignX.FILL)
                        .withHistory(*getSerializers().keys.toTypedArray())
                        .mandatoryComboBox()
                }
                row(SpringBundle.title("spring.kafka.value.serializer")) {
                    editor(project, producerValueSerializer)
                        .align(AlignX.FILL)
                        .withHistory(*getSerializers().keys.toTypedArray())
                        .mandatoryComboBox()
                }
            }

            // Example: "java.util.List<com.x.Foo>" takes the list branch and gives
            // "ListSerializer<com.x.Foo>"; "java.lang.Long" matches a map value and gives
            // LongSerializer; "com.x.Foo" matches nothing and gives the JSON serializer typed as
            // "<com.x.Foo>". "java.lang.Object" matches the JSON entry itself, so it gets no type
            // argument.
            messageClass.afterChange {
                val newSerializer: String? = getListSerializerFqn(it, true)
                    ?: getSerializers().filter { (_, v) -> v == it }
                        .entries.firstOrNull()?.key
                val defaultSerializer: String =
                    if (isBoot4) "org.springframework.kafka.support.serializer.JacksonJsonSerializer"
                    else "org.springframework.kafka.support.serializer.JsonSerializer"

                // Only value (de)serializers follow the message class; the key fields keep
                // whatever they hold.
                producerValueSerializer.set(newSerializer ?: "$defaultSerializer<$it>")

                // The same lookup runs against the deserializer map, so producer and consumer stay
                // symmetric.
                val newDeserializer: String? = getListSerializerFqn(it, false)
                    ?: getDeserializers().filter { (_, v) -> v == it }
                        .entries.firstOrNull()?.key

                val defaultDeserializer: String =
                    if (isBoot4) "org.springframework.kafka.support.serializer.JacksonJsonDeserializer"
                    else "org.springframework.kafka.support.serializer.JsonDeserializer"

                consumerValueDeserializer.set(newDeserializer ?: "$defaultDeserializer<$it>")
            }
        }
        dialogPanel.withMinimumWidth(400)
        return dialogPanel
    }

    /**
     * Returns null for anything not starting with "java.util.List", which lets the caller fall
     * back to the map lookup. The type argument runs from the first '<' to the string end minus
     * one character, so "java.util.List<Map<A,B>>" yields "Map<A,B>". A bare "java.util.List"
     * yields "java.lang.Object".
     */
    private fun getListSerializerFqn(messageClass: String, isSerializer: Boolean): String? {
        if (messageClass.startsWith("java.util.List")) {
            var genericStr = "java.lang.Object"
            if (messageClass.contains("<")) {
                genericStr = messageClass.substring(messageClass.indexOf("<") + 1, messageClass.length - 1)
            }

            val serializerFqn = if (isSerializer) LIST_SERIALIZER else LIST_DESERIALIZER

            return "$serializerFqn<$genericStr>"
        }
        return null
    }


    /**
     * Wraps an InheritorEditorComboBox for the property in a cell 18 columns wide, with no
     * visibility checker.
     */
    private fun Row.editor(
        project: Project,
        property: GraphProperty<String>,
        isForceAutocompletion: Boolean = false,
    ): Cell<EditorComboBox> {
        return cell(
            InheritorEditorComboBox.getComboBox(
                project, property, null, isForceAutocompletion
            )
        ).columns(18)
    }

    /**
     * Replaces the drop-down entries of the combo box with the given strings.
     */
    private fun Cell<EditorComboBox>.withHistory(vararg items: String) = applyToComponent { setHistory(items) }

    /**
     * Maps each serializer class name to the Java type it handles. Lookups run in both directions:
     * name to type in createResult, type to name on message-class changes. mapOf keeps insertion
     * order, so firstOrNull takes the earliest matching entry. The map is rebuilt on each call, so
     * the JSON entry follows the current Boot version.
     */
    private fun getSerializers() = mapOf(
        "org.apache.kafka.common.serialization.StringSerializer" to "java.lang.String",
        "org.apache.kafka.common.serialization.IntegerSerializer" to "java.lang.Integer",
        "org.apache.kafka.common.serialization.LongSerializer" to "java.lang.Long",
        (if (isBoot4) "org.springframework.kafka.support.serializer.JacksonJsonSerializer" else "org.springframework.kafka.support.serializer.JsonSerializer") to "java.lang.Object",
        "$LIST_SERIALIZER<java.lang.Object>" to "java.util.List<java.lang.Object>",

        "org.apache.kafka.common.serialization.UUIDSerializer" to "java.util.UUID",
        "org.apache.kafka.common.serialization.VoidSerializer" to "java.lang.Void",
    )

    private fun getDeserializers() = mapOf(
        "org.apache.kafka.common.serialization.StringDeserializer" to "java.lang.String",
        "org.apache.kafka.common.serialization.IntegerDeserializer" to "java.lang.Integer",
        "org.apache.kafka.common.serialization.LongDeserializer" to "java.lang.Long",
        (if (isBoot4) "org.springframework.kafka.support.serializer.JacksonJsonDeserializer" else "org.springframework.kafka.support.serializer.JsonDeserializer") to "java.lang.Object",
        "$LIST_DESERIALIZER<java.lang.Object>" to "java.util.List<java.lang.Object>",

        "org.apache.kafka.common.serialization.UUIDDeserializer" to "java.util.UUID",
        "org.apache.kafka.common.serialization.VoidDeserializer" to "java.lang.Void",
    )

    companion object {
        const val LIST_SERIALIZER = "org.apache.kafka.common.serialization.ListSerializer"
        const val LIST_DESERIALIZER = "org.apache.kafka.common.serialization.ListDeserializer"
    }

    /**
     * Editable combo box whose text is tied to a GraphProperty<String>; every document it shows is
     * created through TypeEditorUtil.createCodeDocument with the same mutex and property.
     */
    class InheritorEditorComboBox : EditorComboBox {

        /**
         * Stays null when the plain-text constructor is used.
         */
        private val fragmentDocument: Document?
        // Shared with the property listener so that document and property updates don't re-trigger each other
        private val mutex: AtomicBoolean
        private val graphProperty: GraphProperty<String>
        private val visibilityChecker: JavaCodeFragment.VisibilityChecker?
        private val myProject: Project

        /**
         * Uses a Java-file-type editor over a code fragment document, which gives class-name
         * completion in the field.
         */
        constructor(
            fragmentDocument: Document?,
            project: Project,
            mutex: AtomicBoolean,
            graphProperty: GraphProperty<String>,
            visibilityChecker: JavaCodeFragment.VisibilityChecker?
        ) : super(
            fragmentDocument, project, JavaFileType.INSTANCE
        ) {
            this.fragmentDocument = fragmentDocument
            this.mutex = mutex
            this.graphProperty = graphProperty
            this.visibilityChecker = visibilityChecker
            this.myProject = project
        }

        /**
         * Plain text editor seeded with the property's current value, used when completion is not
         * wanted.
         */
        constructor(
            mutex: AtomicBoolean,
            graphProperty: GraphProperty<String>,
            project: Project
        ) : super(graphProperty.get()) {
            this.fragmentDocument = null
            this.mutex = mutex
            this.graphProperty = graphProperty
            this.visibilityChecker = null
            this.myProject = project
        }

        /**
         * The renderer and editor are installed once the component joins a displayable hierarchy.
         * The replacement editor delegates everything except setItem to the existing editor.
         */
        override fun addNotify() {
            super.addNotify()
            setRenderer(classListRenderer)
            setEditor(object : ComboBoxEditor by editor {
                override fun setItem(anObject: Any?) {
                    // Runs only when no other sync holds the mutex; a nested call made while the
                    // property or document is being updated is dropped. Otherwise it installs a
                    // fresh document for the chosen item (null becomes "") and pushes the text
                    // into the property. The property listener then finds the mutex taken and does
                    // not rebuild the document a second time.
                    if (mutex.compareAndSet(false, true)) {
                        try {
                            val string = anObject?.toString() ?: ""
                            document = TypeEditorUtil.createCodeDocument(
                                string, visibilityChecker, myProject, mutex, graphProperty
                            )
                            graphProperty.set(string)
                        } finally {
                            // Released in finally so that an exception cannot leave the field
                            // permanently out of sync.
                            mutex.set(false)
                        }
                    }
                }
            })
        }

        /**
         * Shows each entry as its short name with the rest as a grey comment. For example,
         * "org.apache.kafka.common.serialization.StringSerializer" shows the text after the last
         * dot of the parsed short form, and the comment "org.apache.kafka.common.serialization".
         */
        private val classListRenderer: ListCellRenderer<String>
            get() = JpbComboBoxWithComment.ItemWithCommentTextRenderer(
                JpbComboBoxWithComment.renderer<String> {
                    textProvider =
                        { TypeEditorUtil.parseTypeString(it).shortImport.substringAfterLast(".") }
                    commentProvider = { it.substringBeforeLast(".") }
                }
            )

        companion object {
            // Chooses the code-aware editor when completion is forced or the project is recognised
            // as a Kafka project, otherwise the plain one. It then listens for property changes
            // made from outside, such as the message-class listener setting a value serializer,
            // and rebuilds the document to match.
            fun getComboBox(
                project: Project,
                graphProperty: GraphProperty<String>,
                visibilityChecker: JavaCodeFragment.VisibilityChecker? = null,
                isForceAutocompletion: Boolean = false
            ): InheritorEditorComboBox {
                // One mutex per combo box, shared by this listener, the editor's setItem and every
                // document created for the box.
                val mutex = AtomicBoolean()

                val comboBox =
                    if (isForceAutocompletion || KafkaConfiguration.isKafkaProject(project)) {
                        InheritorEditorComboBox(
                            TypeEditorUtil.createCodeDocument(
                                graphProperty.get(), visibilityChecker, project, mutex, graphProperty
                            ), project, mutex, graphProperty, visibilityChecker
                        )
                    } else {
                        InheritorEditorComboBox(mutex, graphProperty, project)
                    }

                graphProperty.afterChange {
                    // Skipped when the change came from the combo box itself, which already holds
                    // the mutex while setting the property.
                    if (mutex.compareAndSet(false, true)) {
                        try {
                            comboBox.document = TypeEditorUtil.createCodeDocument(
                                it, visibilityChecker, project, mutex, graphProperty
                            )
                        } finally {
                            mutex.set(false)
                        }
                    }
                }
                return comboBox
            }
        }
    }
}
