/*
 * Builds the rows of a property-table inspector for tracing settings held in a PropertySource. The
 * keys are mostly under spring.sleuth, plus spring.application.name. createPTableItems opens one
 * buildPTableItems block, adds four top-level rows, then hands the same container to seven private
 * group helpers in a fixed order. Every row helper, and LoggingPatternItem, receives this model,
 * which ties each row to its key in the model's source. Only the channel group filters rows,
 * through booleanPropWithCheckDependency, which asks the module's libraries for a marker class
 * before adding a row. getPresentation stands apart and only supplies the header title and icon.
 */
package com.telsaria.ampsbb.cloud.sleuth.inspector

import com.telsaria.ampintellij.properties.PropertySource
import com.telsaria.ampintellij.ui.ptable.PTableItem
import com.telsaria.ampintellij.ui.toolwindow.inspector.item.InspectorModel
import com.telsaria.ampjpb.util.HProjectUtils
import com.telsaria.ampjpb.util.module
import com.telsaria.ampsbb.cloud.msg.SpringCloudBundle
import com.telsaria.ampsbb.cloud.sleuth.DataSourceProxyLogging
import com.telsaria.ampsbb.cloud.sleuth.P6SpyLogging
import com.telsaria.ampsbb.inspector.dsl.PTableItemsContainer
import com.telsaria.ampsbb.inspector.dsl.buildPTableItems
import com.telsaria.ampsbb.inspector.items.BooleanPropertyPTableItem
import com.telsaria.ampsbb.inspector.items.PropertySourceSpringInspectorModel
import com.telsaria.ampsbb.inspector.util.booleanProp
import com.telsaria.ampsbb.inspector.util.doubleProp
import com.telsaria.ampsbb.inspector.util.enumProp
import com.telsaria.ampsbb.inspector.util.intProp
import com.telsaria.ampsbb.inspector.util.stringProp
import com.telsaria.ampsbb.util.SpringIcons

/**
 * The model is built around one PropertySource, which is handed to the superclass. The only state
 * this class reads afterwards is that source, reached as model.propertySource when the library
 * check needs the file's module.
 */
class SleuthInspectorModel(source: PropertySource) : PropertySourceSpringInspectorModel(source) {

    /**
     * Nothing here caches the result. The group helpers run again whenever the builder block runs,
     * so item objects are created again and the library lookups for the channel group are
     * repeated.
     */
    override fun createPTableItems(refreshHandler: () -> Unit): List<PTableItem<*>> {
        // Inside the buildPTableItems lambda `this` is the items container, so the model is
        // captured here for the helper calls that need both.
        val model = this
        // Rows appear in the order they are added, so the top-level properties come first and the
        // groups follow in this order.
        return buildPTableItems {
            // spring.application.name is the only key here without the spring.sleuth prefix. It is
            // given a label but no default and no tooltip.
            stringProp(model, "spring.application.name", SpringCloudBundle.message("spring.sleuth.application.name"))
            // LoggingPatternItem is added as a finished item through item(...) rather than through
            // a prop helper. It still receives the model, so it is bound to the same property
            // source as the rows around it.
            item(LoggingPatternItem(model))
            // Nothing in this file links this master switch to the group switches below. Each of
            // those rows carries its own default and is added whatever value this key holds.
            booleanProp(model, "spring.sleuth.enabled", SpringCloudBundle.message("spring.sleuth.enabled"), true)
            // trace-id128 defaults to false, unlike the master switch above it. Its fifth argument
            // is a tooltip, which the two ungrouped prop rows before it do not pass.
            booleanProp(model, "spring.sleuth.trace-id128", SpringCloudBundle.message("spring.sleuth.trace-id128"), false,
                SpringCloudBundle.message("spring.sleuth.trace-id128.tooltip"))
            // Each group helper takes the container explicitly because it is a private member of
            // the model, not an extension of the container.
            enableGroup(this, model)
            asyncGroup(this, model)
            baggageGroup(this, model)
            // JDBC and Messaging are the two helpers that add nested subgroups. Async, Baggage,
            // Sampler, Web and the channel group add only flat rows.
            jdbcGroup(this, model)
            messagingGroup(this, model)
            samplerGroup(this, model)
            // Web is called last, so its rows end the table. Among them is the webclient switch,
            // which goes through the dependency helper without a marker class.
            webGroup(this, model)
        }
    }

    /**
     * Each channel switch whose call names a marker class is listed only when that class is on the
     * module's library classpath. A project without, for example, Kafka will not see the Kafka
     * switch.
     */
    private fun enableGroup(container: PTableItemsContainer, model: SleuthInspectorModel) {
        // with(container) makes group and the prop helpers resolve against the container passed
        // in, which is the same receiver that createPTableItems is filling.
        with(container) {
            // The heading is a literal string, not a bundle message. The same holds for every
            // group and subgroup heading in this file, while row labels and tooltips all come from
            // SpringCloudBundle.
            group("Tracer channels") {
                // The last argument is the fully qualified name of the class looked up in the
                // module's libraries. The row is left out when that class is absent.
                booleanPropWithCheckDependency(model, "spring.sleuth.batch.enabled", SpringCloudBundle.message("spring.sleuth.batch.enabled"), true,
                    SpringCloudBundle.message("spring.sleuth.batch.enabled.tooltip"), "org.springframework.batch.core.Job")
                // Every channel row passes the default and the tooltip positionally, so fqn is the
                // sixth argument. Because tooltip and fqn are both String?, swapping their order
                // in the helper's signature would still compile, but the class names would end up
                // as tooltips.
                booleanPropWithCheckDependency(model, "spring.sleuth.cassandra.enabled", SpringCloudBundle.message("spring.sleuth.cassandra.enabled"),
                    true, SpringCloudBundle.message("spring.sleuth.cassandra.enabled.tooltip"), "org.springframework.data.cassandra.mapping.Table")
                // Each lookup names exactly one class. This row's visibility therefore depends on
                // that one class being found and on nothing else in the module.
                booleanPropWithCheckDependency(model, "spring.sleuth.circuitbreaker.enabled", SpringCloudBundle.message("spring.sleuth.circuitbreaker.enabled"),
                    true, SpringCloudBundle.message("spring.sleuth.circuitbreaker.enabled.tooltip"), "org.springframework.retry.annotation.CircuitBreaker")
                // For example, a module whose libraries contain EnableConfigServer gets this row.
                // A module without it gets no row here, and every channel row after it moves up
                // one place.
                booleanPropWithCheckDependency(model, "spring.sleuth.config.server.enabled", SpringCloudBundle.message("spring.sleuth.config.server.enabled"),
                    true, SpringCloudBundle.message("spring.sleuth.config.server.enabled.tooltip"), "org.springframework.cloud.config.server.EnableConfigServer")
                booleanPropWithCheckDependency(model, "spring.sleuth.deployer.enabled", SpringCloudBundle.message("spring.sleuth.deployer.enabled"),
                    true, SpringCloudBundle.message("spring.sleuth.deployer.enabled.tooltip"), "org.springframework.cloud.deployer.spi.app.AppDeployer")
                // Feign, like most channel rows, shows a default of true. The only thing that
                // varies between these rows is whether the marker class lookup succeeds.
                booleanPropWithCheckDependency(model, "spring.sleuth.feign.enabled", SpringCloudBundle.message("spring.sleuth.feign.enabled"), true,
                    SpringCloudBundle.message("spring.sleuth.feign.enabled.tooltip"), "org.springframework.cloud.openfeign.EnableFeignClients")
                booleanPropWithCheckDependency(model, "spring.sleuth.function.enabled", SpringCloudBundle.message("spring.sleuth.function.enabled"),
                    true, SpringCloudBundle.message("spring.sleuth.function.enabled.tooltip"), "org.springframework.cloud.function.context.PollableSupplier")
                // gRPC and RPC both check for io.grpc.ManagedChannelBuilder, so they appear or
                // disappear together.
                booleanPropWithCheckDependency(model, "spring.sleuth.grpc.enabled", SpringCloudBundle.message("spring.sleuth.grpc.enabled"), true,
                    SpringCloudBundle.message("spring.sleuth.grpc.enabled.tooltip"), "io.grpc.ManagedChannelBuilder")
                // This call uses plain booleanProp and names no marker class, so the HTTP switch
                // is always listed.
                booleanProp(model, "spring.sleuth.http.enabled", SpringCloudBundle.message("spring.sleuth.http.enabled"), true,
                    SpringCloudBundle.message("spring.sleuth.http.enabled.tooltip"))
                // Integration and its websockets sub-switch check different marker classes. Either
                // row can therefore appear without the other, even though their keys share a
                // prefix.
                booleanPropWithCheckDependency(model, "spring.sleuth.integration.enabled", SpringCloudBundle.message("spring.sleuth.integration.enabled"),
                    true, SpringCloudBundle.message("spring.sleuth.integration.enabled.tooltip"), "org.springframework.integration.config.EnableIntegration")
                booleanPropWithCheckDependency(model, "spring.sleuth.integration.websockets.enabled", SpringCloudBundle.message("spring.sleuth.integration.websockets.enabled"),
                    true, SpringCloudBundle.message("spring.sleuth.integration.websockets.enabled.tooltip"), "org.springframework.web.socket.config.annotation.EnableWebSocketMessageBroker")
                // This Kafka channel switch is a different key from
                // spring.sleuth.messaging.kafka.enabled in the Messaging group. That row uses
                // plain booleanProp and is listed with or without the marker class.
                booleanPropWithCheckDependency(model, "spring.sleuth.kafka.enabled", SpringCloudBundle.message("spring.sleuth.kafka.enabled"),
                    true, SpringCloudBundle.message("spring.sleuth.kafka.enabled.tooltip"), "org.springframework.kafka.core.KafkaTemplate")
                booleanPropWithCheckDependency(model, "spring.sleuth.mongodb.enabled", SpringCloudBundle.message("spring.sleuth.mongodb.enabled"),
                    true, SpringCloudBundle.message("spring.sleuth.mongodb.enabled.tooltip"), "org.springframework.data.mongodb.core.mapping.MongoId")
                // This call uses plain booleanProp with no marker class, so the OpenTracing switch
                // is always listed.
                booleanProp(model, "spring.sleuth.opentracing.enabled", SpringCloudBundle.message("spring.sleuth.opentracing.enabled"), true,
                    SpringCloudBundle.message("spring.sleuth.opentracing.enabled.tooltip"))
                // Quartz and scheduled check different classes, SchedulerFactoryBean and
                // EnableScheduling. A module that has only the second sees the scheduled row but
                // not the Quartz row.
                booleanPropWithCheckDependency(model, "spring.sleuth.quartz.enabled", SpringCloudBundle.message("spring.sleuth.quartz.enabled"),
                    true, SpringCloudBundle.message("spring.sleuth.quartz.enabled.tooltip"), "org.springframework.scheduling.quartz.SchedulerFactoryBean")
                booleanPropWithCheckDependency(model, "spring.sleuth.r2dbc.enabled", SpringCloudBundle.message("spring.sleuth.r2dbc.enabled"),
                    true, SpringCloudBundle.message("spring.sleuth.r2dbc.enabled.tooltip"), "org.springframework.data.r2dbc.config.EnableR2dbcAuditing")
                booleanPropWithCheckDependency(model, "spring.sleuth.rpc.enabled", SpringCloudBundle.message("spring.sleuth.rpc.enabled"),
                    true, SpringCloudBundle.message("spring.sleuth.rpc.enabled.tooltip"), "io.grpc.ManagedChannelBuilder")
                booleanPropWithCheckDependency(model, "spring.sleuth.rsocket.enabled", SpringCloudBundle.message("spring.sleuth.rsocket.enabled"),
                    true, SpringCloudBundle.message("spring.sleuth.rsocket.enabled.tooltip"), "org.springframework.messaging.rsocket.RSocketRequester")
                booleanPropWithCheckDependency(model, "spring.sleuth.scheduled.enabled", SpringCloudBundle.message("spring.sleuth.scheduled.enabled"),
                    true, SpringCloudBundle.message("spring.sleuth.scheduled.enabled.tooltip"), "org.springframework.scheduling.annotation.EnableScheduling")
                // Each channel row makes its own call to the library lookup. Adding another
                // checked row adds one more lookup every time the table is built.
                booleanPropWithCheckDependency(model, "spring.sleuth.tx.enabled", SpringCloudBundle.message("spring.sleuth.tx.enabled"),
                    true, SpringCloudBundle.message("spring.sleuth.tx.enabled.tooltip"), "org.springframework.transaction.TransactionManager")
                booleanPropWithCheckDependency(model, "spring.sleuth.vault.enabled", SpringCloudBundle.message("spring.sleuth.vault.enabled"),
                    true, SpringCloudBundle.message("spring.sleuth.vault.enabled.tooltip"), "org.springframework.vault.core.VaultTemplate")
            }
        }
    }

    /**
     * Adds the Async group, which holds two switches that both default to true and one free-text
     * row for ignored bean names.
     */
    private fun asyncGroup(container: PTableItemsContainer, model: SleuthInspectorModel) {
        with(container) {
            group("Async") {
                // The label reuses the generic "enabled" message. The "Async" group heading is
                // what tells this row apart from the other enabled switches.
                booleanProp(model, "spring.sleuth.async.enabled", SpringCloudBundle.message("spring.sleuth.enabled"),
                    true, SpringCloudBundle.message("spring.sleuth.async.enabled.tooltip"))
                // The configurer switch has its own key under async. Nothing in this file makes it
                // depend on async.enabled, so both rows are always listed side by side.
                booleanProp(model, "spring.sleuth.async.configurer.enabled", SpringCloudBundle.message("spring.sleuth.async.configurer.enabled"),
                    true, SpringCloudBundle.message("spring.sleuth.async.configurer.enabled.tooltip"))
                // This call passes no default value, so nothing is given for an unset key. The
                // tooltip is passed by name so that the default parameter can be skipped.
                stringProp(model, "spring.sleuth.async.ignored-beans", SpringCloudBundle.message("spring.sleuth.async.ignored-beans"),
                    tooltip = SpringCloudBundle.message("spring.sleuth.async.ignored-beans.tooltip"))
            }
        }
    }

    /**
     * Adds the Baggage group, which holds one correlation switch defaulting to true and four
     * string rows for field names.
     */
    private fun baggageGroup(container: PTableItemsContainer, model: SleuthInspectorModel) {
        with(container) {
            group("Baggage") {
                booleanProp(model, "spring.sleuth.baggage.correlation-enabled", SpringCloudBundle.message("spring.sleuth.baggage.correlation-enabled"),
                    true, SpringCloudBundle.message("spring.sleuth.baggage.correlation-enabled.tooltip"))
                // The four field rows share one shape. Each label message key matches its property
                // key, the default is skipped and the tooltip is given by name.
                stringProp(model, "spring.sleuth.baggage.correlation-fields", SpringCloudBundle.message("spring.sleuth.baggage.correlation-fields"),
                    tooltip = SpringCloudBundle.message("spring.sleuth.baggage.correlation-fields.tooltip"))
                stringProp(model, "spring.sleuth.baggage.local-fields", SpringCloudBundle.message("spring.sleuth.baggage.local-fields"),
                    tooltip = SpringCloudBundle.message("spring.sleuth.baggage.local-fields.tooltip"))
                stringProp(model, "spring.sleuth.baggage.remote-fields", SpringCloudBundle.message("spring.sleuth.baggage.remote-fields"),
                    tooltip = SpringCloudBundle.message("spring.sleuth.baggage.remote-fields.tooltip"))
                stringProp(model, "spring.sleuth.baggage.tag-fields", SpringCloudBundle.message("spring.sleuth.baggage.tag-fields"),
                    tooltip = SpringCloudBundle.message("spring.sleuth.baggage.tag-fields.tooltip"))
            }
        }
    }

    /**
     * JDBC holds two nested groups, one for the datasource-proxy settings and one for the p6spy
     * settings. Both are under the spring.sleuth.jdbc prefix.
     */
    private fun jdbcGroup(container: PTableItemsContainer, model: SleuthInspectorModel) {
        with(container) {
            group("JDBC") {
                // The JDBC master switch uses the generic enabled label, as do the enabled rows of
                // both subgroups. Only the group headings tell these three rows apart.
                booleanProp(model, "spring.sleuth.jdbc.enabled", SpringCloudBundle.message("spring.sleuth.enabled"),
                    true, SpringCloudBundle.message("spring.sleuth.jdbc.enabled.tooltip"))
                stringProp(model, "spring.sleuth.jdbc.excluded-data-source-bean-names", SpringCloudBundle.message("spring.sleuth.jdbc.excluded-data-source-bean-names"),
                    tooltip = SpringCloudBundle.message("spring.sleuth.jdbc.excluded-data-source-bean-names.tooltip"))
                // includes is a plain string row with no default, like the excluded bean names row
                // above it.
                stringProp(model, "spring.sleuth.jdbc.includes", SpringCloudBundle.message("spring.sleuth.jdbc.includes"),
                    tooltip = SpringCloudBundle.message("spring.sleuth.jdbc.includes.tooltip"))
                // Nested groups pass false as a second argument, while top-level groups omit it.
                group("Datasource Proxy", false) {
                    // Most label keys in this subgroup have the form
                    // spring.sleuth.datasource-proxy.*, without the jdbc segment, while the
                    // property keys keep it. The logging row is the exception. Renaming one kind
                    // of key does not rename the other.
                    booleanProp(model, "spring.sleuth.jdbc.datasource-proxy.enabled", SpringCloudBundle.message("spring.sleuth.enabled"),
                        true, SpringCloudBundle.message("spring.sleuth.datasource-proxy.enabled.tooltip"))
                    booleanProp(model, "spring.sleuth.jdbc.datasource-proxy.json-format", SpringCloudBundle.message("spring.sleuth.datasource-proxy.jsonformat"),
                        false, SpringCloudBundle.message("spring.sleuth.datasource-proxy.jsonformat.tooltip"))
                    // enumProp receives the enum's Java class rather than a list of values. No
                    // default is passed, so the tooltip must be given by name.
                    enumProp(model, "spring.sleuth.jdbc.datasource-proxy.logging", SpringCloudBundle.message("spring.sleuth.jdbc.datasource-proxy.logging"),
                        DataSourceProxyLogging::class.java,
                        tooltip = SpringCloudBundle.message("spring.sleuth.jdbc.datasource-proxy.logging.tooltip"))
                    // multiline defaults to true here, and the p6spy multiline row later also
                    // defaults to true. They are separate keys under different prefixes.
                    booleanProp(model, "spring.sleuth.jdbc.datasource-proxy.multiline", SpringCloudBundle.message("spring.sleuth.datasource-proxy.multiline"),
                        true, SpringCloudBundle.message("spring.sleuth.datasource-proxy.multiline.tooltip"))
                    // Query logging and slow-query logging both default to false. Each is followed
                    // by its own log-level and logger-name rows.
                    booleanProp(model, "spring.sleuth.jdbc.datasource-proxy.query.enable-logging", SpringCloudBundle.message("spring.sleuth.datasource-proxy.query.enable.logging"),
                        false, SpringCloudBundle.message("spring.sleuth.datasource-proxy.query.enable.logging.tooltip"))
                    // Log levels are free-text strings, not enum choices, so any value the user
                    // types is written as-is.
                    stringProp(model, "spring.sleuth.jdbc.datasource-proxy.query.log-level", SpringCloudBundle.message("spring.sleuth.datasource-proxy.query.log.level"),
                        "DEBUG", SpringCloudBundle.message("spring.sleuth.datasource-proxy.query.log.level.tooltip"))
                    stringProp(model, "spring.sleuth.jdbc.datasource-proxy.query.logger-name", SpringCloudBundle.message("spring.sleuth.datasource-proxy.query.logger.name"),
                        tooltip = SpringCloudBundle.message("spring.sleuth.datasource-proxy.query.logger.name.tooltip"))
                    booleanProp(model, "spring.sleuth.jdbc.datasource-proxy.slow-query.enable-logging", SpringCloudBundle.message("spring.sleuth.datasource-proxy.slow-query.enable.logging"),
                        false, SpringCloudBundle.message("spring.sleuth.datasource-proxy.slow-query.enable.logging.tooltip"))
                    // The slow-query level defaults to "WARN", while the ordinary query level
                    // above defaults to "DEBUG".
                    stringProp(model, "spring.sleuth.jdbc.datasource-proxy.slow-query.log-level", SpringCloudBundle.message("spring.sleuth.datasource-proxy.slow-query.log.level"),
                        "WARN", SpringCloudBundle.message("spring.sleuth.datasource-proxy.slow-query.log.level.tooltip"))
                    // Neither logger-name row has a default, so both pass the tooltip by name.
                    stringProp(model, "spring.sleuth.jdbc.datasource-proxy.slow-query.logger-name", SpringCloudBundle.message("spring.sleuth.datasource-proxy.slow-query.logger.name"),
                        tooltip = SpringCloudBundle.message("spring.sleuth.datasource-proxy.slow-query.logger.name.tooltip"))
                    // Integer defaults are passed as strings, here "300". They go to the item as
                    // text rather than as a number.
                    intProp(model, "spring.sleuth.jdbc.datasource-proxy.slow-query.threshold", SpringCloudBundle.message("spring.sleuth.datasource-proxy.slow-query.threshold"),
                        tooltip = SpringCloudBundle.message("spring.sleuth.datasource-proxy.slow-query.threshold.tooltip"), prompt = "300")
                }
                // The p6spy subgroup is headed Spy. All of its keys sit under
                // spring.sleuth.jdbc.p6spy, and its row labels keep the jdbc segment, unlike the
                // datasource-proxy labels.
                group("Spy", false) {
                    booleanProp(model, "spring.sleuth.jdbc.p6spy.enabled", SpringCloudBundle.message("spring.sleuth.enabled"),
                        true, SpringCloudBundle.message("spring.sleuth.p6spy.enabled.tooltip"))
                    // Within this subgroup the enabled row shows true and this logging row shows
                    // false. Each default is set separately.
                    booleanProp(model, "spring.sleuth.jdbc.p6spy.enable-logging", SpringCloudBundle.message("spring.sleuth.jdbc.p6spy.enable-logging"),
                        false, SpringCloudBundle.message("spring.sleuth.jdbc.p6spy.enable-logging.tooltip"))
                    stringProp(model, "spring.sleuth.jdbc.p6spy.custom-appender-class", SpringCloudBundle.message("spring.sleuth.jdbc.p6spy.custom-appender-class"),
                        tooltip = SpringCloudBundle.message("spring.sleuth.jdbc.p6spy.custom-appender-class.tooltip"))
                    // log-file is the only p6spy string row with a default, "spy.log". The custom
                    // appender, filter pattern and format rows pass none.
                    stringProp(model, "spring.sleuth.jdbc.p6spy.log-file", SpringCloudBundle.message("spring.sleuth.jdbc.p6spy.log-file"),
                        "spy.log", SpringCloudBundle.message("spring.sleuth.jdbc.p6spy.log-file.tooltip"))
                    stringProp(model, "spring.sleuth.jdbc.p6spy.log-filter.pattern", SpringCloudBundle.message("spring.sleuth.jdbc.p6spy.log-filter.pattern"),
                        tooltip = SpringCloudBundle.message("spring.sleuth.jdbc.p6spy.log-filter.pattern.tooltip"))
                    stringProp(model, "spring.sleuth.jdbc.p6spy.log-format", SpringCloudBundle.message("spring.sleuth.jdbc.p6spy.log-format"),
                        tooltip = SpringCloudBundle.message("spring.sleuth.jdbc.p6spy.log-format.tooltip"))
                    // Like the datasource-proxy logging row, this enum row passes the enum class,
                    // has no default and names its tooltip.
                    enumProp(model, "spring.sleuth.jdbc.p6spy.logging", SpringCloudBundle.message("spring.sleuth.jdbc.p6spy.logging"),
                        P6SpyLogging::class.java, tooltip = SpringCloudBundle.message("spring.sleuth.jdbc.p6spy.logging.tooltip"))
                    booleanProp(model, "spring.sleuth.jdbc.p6spy.multiline", SpringCloudBundle.message("spring.sleuth.jdbc.p6spy.multiline"),
                        true, SpringCloudBundle.message("spring.sleuth.jdbc.p6spy.multiline.tooltip"))
                    // include-parameter-values sits under a tracing segment of the key but is
                    // shown in the same flat list as the other p6spy rows.
                    booleanProp(model, "spring.sleuth.jdbc.p6spy.tracing.include-parameter-values", SpringCloudBundle.message("spring.sleuth.jdbc.p6spy.tracing.include-parameter-values"),
                        false, SpringCloudBundle.message("spring.sleuth.jdbc.p6spy.tracing.include-parameter-values.tooltip"))
                }
            }
        }
    }

    /**
     * Adds the Messaging group. It holds one master switch, then the Aspect, Jms, Kafka and Rabbit
     * subgroups, each opening with an enabled row under the generic label.
     */
    private fun messagingGroup(container: PTableItemsContainer, model: SleuthInspectorModel) {
        with(container) {
            group("Messaging") {
                // The messaging master switch defaults to false, while the JMS, Kafka and Rabbit
                // switches below default to true. Each row shows its own default independently.
                booleanProp(model, "spring.sleuth.messaging.enabled", SpringCloudBundle.message("spring.sleuth.enabled"),
                    false, SpringCloudBundle.message("spring.sleuth.messaging.enabled.tooltip"))
                // The Aspect subgroup holds a single row. That row defaults to false, like the
                // master switch.
                group("Aspect", false) {
                    booleanProp(model, "spring.sleuth.messaging.aspect.enabled", SpringCloudBundle.message("spring.sleuth.enabled"),
                        false, SpringCloudBundle.message("spring.sleuth.messaging.aspect.enabled.tooltip"))
                }
                group("Jms", false) {
                    booleanProp(model, "spring.sleuth.messaging.jms.enabled", SpringCloudBundle.message("spring.sleuth.enabled"),
                        true, SpringCloudBundle.message("spring.sleuth.messaging.jms.enabled.tooltip"))
                    // Each remote-service-name row uses a shared label message but has its own
                    // tooltip and default. The defaults are "jms", "kafka" and "rabbitmq".
                    stringProp(model, "spring.sleuth.messaging.jms.remote-service-name", SpringCloudBundle.message("spring.sleuth.messaging.remote-service-name"),
                        "jms", SpringCloudBundle.message("spring.sleuth.messaging.jms.remote-service-name.tooltip"))
                }
                // Kafka has the most rows of the messaging subgroups: enabled, mapper, streams and
                // the remote service name. Streams is the only one of its switches that defaults
                // to false.
                group("Kafka", false) {
                    booleanProp(model, "spring.sleuth.messaging.kafka.enabled", SpringCloudBundle.message("spring.sleuth.enabled"),
                        true, SpringCloudBundle.message("spring.sleuth.messaging.kafka.enabled.tooltip"))
                    booleanProp(model, "spring.sleuth.messaging.kafka.mapper.enabled", SpringCloudBundle.message("spring.sleuth.messaging.kafka.mapper.enabled"),
                        true, SpringCloudBundle.message("spring.sleuth.messaging.kafka.mapper.enabled.tooltip"))
                    booleanProp(model, "spring.sleuth.messaging.kafka.streams.enabled", SpringCloudBundle.message("spring.sleuth.messaging.kafka.streams.enabled"),
                        false, SpringCloudBundle.message("spring.sleuth.messaging.kafka.streams.enabled.tooltip"))
                    // The remote service name rows are the only rows in this group with string
                    // defaults.
                    stringProp(model, "spring.sleuth.messaging.kafka.remote-service-name", SpringCloudBundle.message("spring.sleuth.messaging.remote-service-name"),
                        "kafka", SpringCloudBundle.message("spring.sleuth.messaging.kafka.remote-service-name.tooltip"))
                }
                group("Rabbit", false) {
                    booleanProp(model, "spring.sleuth.messaging.rabbit.enabled", SpringCloudBundle.message("spring.sleuth.enabled"),
                        true, SpringCloudBundle.message("spring.sleuth.messaging.rabbit.enabled.tooltip"))
                    stringProp(model, "spring.sleuth.messaging.rabbit.remote-service-name", SpringCloudBundle.message("spring.sleuth.messaging.remote-service-name"),
                        "rabbitmq", SpringCloudBundle.message("spring.sleuth.messaging.rabbit.remote-service-name.tooltip"))
                }
            }
        }
    }

    /**
     * Adds the Sampler group, which has three rows of three different types: a double, a boolean
     * and an int.
     */
    private fun samplerGroup(container: PTableItemsContainer, model: SleuthInspectorModel) {
        with(container) {
            group("Sampler") {
                // The probability row has no default value. The rate row below it defaults to
                // "10".
                doubleProp(model, "spring.sleuth.sampler.probability", SpringCloudBundle.message("spring.sleuth.sampler.probability"),
                    tooltip = SpringCloudBundle.message("spring.sleuth.sampler.probability.tooltip"))
                // The refresh switch defaults to true and sits between the two numeric rows.
                booleanProp(model,"spring.sleuth.sampler.refresh.enabled", SpringCloudBundle.message("spring.sleuth.sampler.refresh.enabled"),
                    true, SpringCloudBundle.message("spring.sleuth.sampler.refresh.enabled.tooltip"))
                // rate uses intProp with prompt "10". The web filter-order row passes the same
                // prompt value.
                intProp(model, "spring.sleuth.sampler.rate", SpringCloudBundle.message("spring.sleuth.sampler.rate"),
                    tooltip = SpringCloudBundle.message("spring.sleuth.sampler.rate.tooltip"), prompt = "10")
            }
        }
    }

    /**
     * Adds the Web group, which has five switches, three skip-pattern strings and one int
     * filter-order row.
     */
    private fun webGroup(container: PTableItemsContainer, model: SleuthInspectorModel) {
        with(container) {
            group("Web") {
                booleanProp(model, "spring.sleuth.web.enabled", SpringCloudBundle.message("spring.sleuth.enabled"),
                    true, SpringCloudBundle.message("spring.sleuth.web.enabled.tooltip"))
                // The client switch and the client skip-pattern row share a key prefix but are
                // placed apart, with all switches first and the strings after them.
                booleanProp(model, "spring.sleuth.web.client.enabled", SpringCloudBundle.message("spring.sleuth.web.client.enabled"),
                    true, SpringCloudBundle.message("spring.sleuth.web.client.enabled.tooltip"))
                booleanProp(model, "spring.sleuth.web.servlet.enabled", SpringCloudBundle.message("spring.sleuth.web.servlet.enabled"),
                    true, SpringCloudBundle.message("spring.sleuth.web.servlet.enabled.tooltip"))
                booleanProp(model, "spring.sleuth.web.tomcat.enabled", SpringCloudBundle.message("spring.sleuth.web.tomcat.enabled"),
                    true, SpringCloudBundle.message("spring.sleuth.web.tomcat.enabled.tooltip"))
                // No marker class is passed here, so the dependency check is skipped and this row
                // is always added. It behaves the same as booleanProp.
                booleanPropWithCheckDependency(model, "spring.sleuth.web.webclient.enabled", SpringCloudBundle.message("spring.sleuth.web.webclient.enabled"),
                    true, SpringCloudBundle.message("spring.sleuth.web.webclient.enabled.tooltip"))
                // None of the three skip-pattern rows is given a default, so each passes its
                // tooltip by name.
                stringProp(model, "spring.sleuth.web.skip-pattern", SpringCloudBundle.message("spring.sleuth.web.skip.pattern"),
                    tooltip = SpringCloudBundle.message("spring.sleuth.web.skip.pattern.tooltip"))
                stringProp(model, "spring.sleuth.web.client.skip-pattern", SpringCloudBundle.message("spring.sleuth.web.client.skip.pattern"),
                    tooltip = SpringCloudBundle.message("spring.sleuth.web.client.skip.pattern.tooltip"))
                stringProp(model, "spring.sleuth.web.additional-skip-pattern", SpringCloudBundle.message("spring.sleuth.web.additional.skip.pattern"),
                    tooltip = SpringCloudBundle.message("spring.sleuth.web.additional.skip.pattern.tooltip"))
                // filter-order is the last row of the whole table, because webGroup is the last
                // helper called.
                intProp(model, "spring.sleuth.web.filter-order", SpringCloudBundle.message("spring.sleuth.web.filter.order"),
                    tooltip = SpringCloudBundle.message("spring.sleuth.web.filter.order.tooltip"), prompt = "10")
            }
        }
    }

    /**
     * The inspector header is built on every read from the bundle title and the Spring Boot module
     * icon.
     */
    override fun getPresentation(): InspectorModel.InfoPresentation
        = InspectorModel.InfoPresentation(SpringCloudBundle.message("spring.sleuth"), null, SpringIcons.Configurations.springBootModuleIcon)

    // Adds the item only if the class named by fqn is available in the libraries of the file's module
    private fun PTableItemsContainer.booleanPropWithCheckDependency(
        model: PropertySourceSpringInspectorModel, key: String, name: String, defaultValue: Boolean? = null,
        tooltip: String? = null, fqn: String? = null
    ) {
        // Only rows that name a marker class are filtered. With a null fqn the item is always
        // added.
        if (fqn != null) {
            // When the property source has no file, the module is null and is still passed to the
            // library lookup.
            val module = model.propertySource.file?.module()
            // The lookup receives the project in scope, the module (which may be null) and the
            // class name. Only its Boolean result decides whether the item is added. For the Kafka
            // row, fqn is org.springframework.kafka.core.KafkaTemplate. A false result returns
            // before item is reached, so that row never enters the list.
            val available = HProjectUtils.isClassAvailableInLibraries(project, module, fqn)
            // When the class is missing, the row is skipped entirely rather than shown disabled.
            if (!available) return
        }

        // This is the same item type that booleanProp creates, so a row that passes the check
        // looks like any other boolean row.
        item(BooleanPropertyPTableItem(model, key, name, defaultValue, tooltip))
    }
}
