/*
 * Hands out blocking gRPC stubs of the Yandex Cloud SDK for clouds, folders, service accounts,
 * keys, access keys and container registries, all over one credential provider. Every stub is made
 * through a shared service factory with a one-minute request timeout. Its class is recorded so
 * that close can shut down the channel the channel factory keeps for it. withConnection ties the
 * lifetimes together: it opens the connection's credential provider, builds a client, runs the
 * suspending block, and closes both even when the block throws.
 */
package com.telsaria.ampintellij.yc.client

import com.telsaria.ampintellij.yc.connections.YCConnection
import io.grpc.stub.AbstractStub
import yandex.cloud.api.containerregistry.v1.RegistryServiceGrpc
import yandex.cloud.api.iam.v1.KeyServiceGrpc
import yandex.cloud.api.iam.v1.ServiceAccountServiceGrpc
import yandex.cloud.api.iam.v1.awscompatibility.AccessKeyServiceGrpc
import yandex.cloud.api.resourcemanager.v1.CloudServiceGrpc
import yandex.cloud.api.resourcemanager.v1.FolderServiceGrpc
import yandex.cloud.sdk.ChannelFactory
import yandex.cloud.sdk.ServiceFactory
import yandex.cloud.sdk.auth.provider.CredentialProvider
import java.time.Duration

/**
 * The Yandex Cloud API services the plug-in calls, authenticated by the given credentials. Closing
 * the client shuts down the channels it opened; the credential provider stays the caller's.
 */
class YCClient(provider: CredentialProvider) : AutoCloseable {

    /**
     * Channels are looked up per stub class in this factory both when services are created and in
     * close, so the same instance has to serve both.
     */
    private val channelFactory = ChannelFactory(ChannelFactory.DEFAULT_ENDPOINT)
    private val serviceFactory = ServiceFactory.builder()
        .credentialProvider(provider)
        .channelFactory(channelFactory)
        .requestTimeout(Duration.ofMinutes(1))
        .build()
    /**
     * The classes of every stub handed out since the last close. Being a set, it records a service
     * asked for twice only once.
     */
    private val stubClasses = mutableSetOf<Class<out AbstractStub<*>>>()

    private fun <S : AbstractStub<S>> create(stubClass: Class<S>, factory: (io.grpc.Channel) -> S): S {
        // The set is touched only under its own lock, here and in close.
        synchronized(stubClasses) { stubClasses += stubClass }
        return serviceFactory.create(stubClass, factory)
    }

    fun clouds(): CloudServiceGrpc.CloudServiceBlockingStub =
        create(CloudServiceGrpc.CloudServiceBlockingStub::class.java, CloudServiceGrpc::newBlockingStub)

    fun folders(): FolderServiceGrpc.FolderServiceBlockingStub =
        create(FolderServiceGrpc.FolderServiceBlockingStub::class.java, FolderServiceGrpc::newBlockingStub)

    fun serviceAccounts(): ServiceAccountServiceGrpc.ServiceAccountServiceBlockingStub =
        create(ServiceAccountServiceGrpc.ServiceAccountServiceBlockingStub::class.java, ServiceAccountServiceGrpc::newBlockingStub)

    fun keys(): KeyServiceGrpc.KeyServiceBlockingStub =
        create(KeyServiceGrpc.KeyServiceBlockingStub::class.java, KeyServiceGrpc::newBlockingStub)

    fun accessKeys(): AccessKeyServiceGrpc.AccessKeyServiceBlockingStub =
        create(AccessKeyServiceGrpc.AccessKeyServiceBlockingStub::class.java, AccessKeyServiceGrpc::newBlockingStub)

    fun containerRegistries(): RegistryServiceGrpc.RegistryServiceBlockingStub =
        create(RegistryServiceGrpc.RegistryServiceBlockingStub::class.java, RegistryServiceGrpc::newBlockingStub)

    override fun close() {
        // Copying and clearing happen in one locked step, so a second close shuts down nothing,
        // and a stub created after a close is left for the next one.
        val classes = synchronized(stubClasses) { stubClasses.toList().also { stubClasses.clear() } }
        // A gRPC channel shutdown lets calls already started finish but refuses new ones, so a
        // stub obtained before close can't be used after it.
        classes.forEach { channelFactory.getChannel(it).shutdown() }
    }

    companion object {
        /**
         * Runs the block with a client for the connection's credentials; the provider and the
         * client are closed afterwards.
         */
        suspend fun <T> withConnection(connection: YCConnection, block: suspend YCClient.(YCClient) -> T): T {
            // use closes the client first and then the provider, also when the block throws. The
            // block gets the client both as its receiver and as its argument.
            return connection.getCredentialProvider().use { provider ->
                YCClient(provider).use { client -> client.block(client) }
            }
        }
    }
}
