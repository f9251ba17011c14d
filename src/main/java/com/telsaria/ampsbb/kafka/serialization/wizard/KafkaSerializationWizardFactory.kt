/*
 * Builds and shows multi-step Kafka serialization wizards and returns the filled-in model once the
 * user confirms. Base creates a model, applies an optional tuning callback, and then hands the
 * model to a subclass that assembles the wizard steps. After a confirmed dialog, it runs an
 * afterOk callback on the model. There are two step layouts: types then serialization, or those
 * two plus a configuration step whose combo is prefilled from configuration classes in scope.
 * KafkaTemplateWizard and KafkaListenerFactory supply the title, a serializer or deserializer data
 * provider, and the class type string for each layout.
 */
package com.telsaria.ampsbb.kafka.serialization.wizard

import com.telsaria.ampsbb.kafka.util.KafkaConfigurationUtils
import com.telsaria.ampsbb.ui.SimpleClassEditorView
import com.telsaria.ampsbb.ui.xcombo.ComboItem
import com.intellij.openapi.project.Project
import com.intellij.openapi.util.NlsContexts
import com.intellij.psi.PsiClass
import com.intellij.psi.search.GlobalSearchScope

interface KafkaSerializationWizardFactory<Model> {
    fun createWizard(): KafkaSerializationWizard<Model>
    /**
     * Null means the dialog was cancelled.
     */
    fun showAndGet(): Model? = createWizard().let { if (!it.showAndGet()) null else it.model }
    abstract class Base<Model>(
        protected val project: Project,
        @NlsContexts.DialogTitle
        protected val dialogTitle: String,
        protected val resolveScope: GlobalSearchScope,
        protected val defaultPackage: String
    ) : KafkaSerializationWizardFactory<Model> {
        protected abstract fun createModel(): Model
        /**
         * The model is created, then the stored tuneModel callback mutates it, and only then are
         * the views built from it, so they see the tuned values. It is final so subclasses cannot
         * bypass the tuning step.
         */
        final override fun createWizard(): KafkaSerializationWizard<Model> = createModel().also(tuneModel).let(::createWizard)
        protected abstract fun createWizard(model: Model): KafkaSerializationWizard<Model>
        /**
         * Defaults to a no-op. Setting it again replaces the previous callback rather than
         * chaining onto it.
         */
        private var tuneModel: (Model) -> Unit = {}
        /**
         * Returns this factory, so it can be chained before showAndGet; it must be set before
         * createWizard runs to have any effect.
         */
        fun tuneModel(configure: (Model) -> Unit) = also { tuneModel = configure }
        private var afterOk: (Model) -> Unit = {}
        /**
         * Like tuneModel, this keeps only the last block passed in.
         */
        fun afterOk(block: (Model) -> Unit) = also { afterOk = block }
        /**
         * afterOk runs only when the base call returns a model, that is, after OK; on cancel the
         * result is null and the block is skipped.
         */
        override fun showAndGet(): Model? = super.showAndGet()?.also(afterOk)
        abstract class WithoutConfigurationStep(
            project: Project,
            @NlsContexts.DialogTitle
            dialogTitle: String,
            resolveScope: GlobalSearchScope,
            defaultPackage: String
        ) : Base<KafkaSerializationWizardModel>(project, dialogTitle, resolveScope, defaultPackage) {
            // The serialization step reports no next step id, which makes it the final page. Its
            // previous id points back to the step known as TypesStep.
            override fun createWizard(model: KafkaSerializationWizardModel) =
                KafkaSerializationWizard(
                    project,
                    listOf(
                        KafkaTemplateTypesStep(KafkaTemplateTypesView(project, model)),
                        object : SerializationStep(
                            view = KafkaSerializationView(project, model),
                        ) {
                            override fun getPreviousStepId() = "TypesStep"
                            override fun getNextStepId(): Any? = null
                        }
                    ),
                    model,
                    dialogTitle,
                )
        }
        abstract class WithConfigurationStep(
            project: Project,
            @NlsContexts.DialogTitle
            dialogTitle: String,
            resolveScope: GlobalSearchScope,
            defaultPackage: String
        ) : Base<KafkaSerializationWizardModel.WithConfiguration>(project, dialogTitle, resolveScope, defaultPackage) {
            /**
             * If findConfigurations finds classes, only those are offered and no New item is
             * added. For example, three classes found give three Regular items. If none are found,
             * the list holds a single New item wrapping the model's newConfigurationModel.
             */
            final override fun createModel() = doCreateModel()
                .also {
                    // Offer a new configuration when none exists in scope
                    it.configurations.set(
                        findConfigurations()
                            .takeIf { it.isNotEmpty() }
                            ?: listOf(ComboItem.New(it.newConfigurationModel))
                    )
                }
            abstract fun doCreateModel(): KafkaSerializationWizardModel.WithConfiguration
            /**
             * The three steps are linked by string ids: serialization goes back to TypesStep and
             * forward to ConfigurationStep, while the configuration step goes back to
             * SerializerStep and ends the wizard with a null next id.
             */
            override fun createWizard(model: KafkaSerializationWizardModel.WithConfiguration) =
                KafkaSerializationWizard(
                    project,
                    listOf(
                        KafkaTemplateTypesStep(KafkaTemplateTypesView(project, model)),
                        object : SerializationStep(
                            view = KafkaSerializationView(project, model),
                        ) {
                            override fun getPreviousStepId() = "TypesStep"
                            override fun getNextStepId() = "ConfigurationStep"
                        },
                        object : KafkaConfigurationStep(
                            view = KafkaConfigurationView(project, model),
                        ) {
                            override fun getPreviousStepId() = "SerializerStep"
                            override fun getNextStepId() = null
                        },
                    ),
                    model,
                    dialogTitle
                )
            /**
             * Items keep the order returned by queryConfigurationsSorted, and each found PsiClass
             * is wrapped as a Regular combo item.
             */
            protected fun findConfigurations(): List<ComboItem<SimpleClassEditorView.Model, PsiClass>> {
                return KafkaConfigurationUtils.queryConfigurationsSorted(project, resolveScope)
                    .map { ComboItem.Regular(it) }
                    .toList()
            }
        }
    }

    /**
     * Both variants share the KafkaTemplate title and the serializer class type. They differ only
     * in whether the configuration step is included.
     */
    object KafkaTemplateWizard {
        private const val TITLE = "KafkaTemplate"
        private const val TYPE = "serializer"

        internal class WithoutConfigurationStep(
            project: Project,
            resolveScope: GlobalSearchScope,
            defaultPackage: String
        ) : Base.WithoutConfigurationStep(
            project = project,
            dialogTitle = TITLE,
            resolveScope = resolveScope,
            defaultPackage = defaultPackage
        ) {
            /**
             * resolveScope is used both for the serializer provider and as the scope for type
             * selection.
             */
            override fun createModel() = KafkaSerializationWizardModel(
                serializationViewDataProvider =
                    SerializationViewDataProvider.Serializers(project, resolveScope, defaultPackage),
                typesScope = resolveScope,
                serializationClassType = TYPE
            )
        }
        internal class WithConfigurationStep(
            project: Project,
            resolveScope: GlobalSearchScope,
            defaultPackage: String
        ) : Base.WithConfigurationStep(
            project = project,
            dialogTitle = TITLE,
            resolveScope = resolveScope,
            defaultPackage = defaultPackage
        ) {
            /**
             * Same model inputs as the variant without a configuration step, plus the text passed
             * as configurationComment.
             */
            override fun doCreateModel() = KafkaSerializationWizardModel.WithConfiguration(
                serializationViewDataProvider =
                    SerializationViewDataProvider.Serializers(project, resolveScope, defaultPackage),
                typesScope = resolveScope,
                configurationComment = "New KafkaTemplate bean will be declared in this class.",
                serializationClassType = TYPE
            )
        }
    }

    /**
     * Mirrors KafkaTemplateWizard but uses the deserializer data provider and the deserializer
     * class type.
     */
    object KafkaListenerFactory {
        private const val TITLE = "New Kafka Listener Factory"
        private const val TYPE = "deserializer"

        internal class WithoutConfigurationStep(
            project: Project,
            resolveScope: GlobalSearchScope,
            defaultPackage: String
        ) : Base.WithoutConfigurationStep(
            project = project,
            dialogTitle = TITLE,
            resolveScope = resolveScope,
            defaultPackage = defaultPackage
        ) {
            override fun createModel() = KafkaSerializationWizardModel(
                serializationViewDataProvider =
                    SerializationViewDataProvider.Deserializers(project, resolveScope, defaultPackage),
                typesScope = resolveScope,
                serializationClassType = TYPE
            )
        }
        internal class WithConfigurationStep(
            project: Project,
            resolveScope: GlobalSearchScope,
            defaultPackage: String
        ) : Base.WithConfigurationStep(
            project = project,
            dialogTitle = TITLE,
            resolveScope = resolveScope,
            defaultPackage = defaultPackage
        ) {
            override fun doCreateModel() = KafkaSerializationWizardModel.WithConfiguration(
                serializationViewDataProvider =
                    SerializationViewDataProvider.Deserializers(project, resolveScope, defaultPackage),
                typesScope = resolveScope,
                configurationComment = "$TITLE will be declared in this class.",
                serializationClassType = TYPE
            )
        }
    }
}
