/*
 * Wraps Yandex Cloud API calls made through YCClient's service accessors, plus one HTTP login
 * lookup, and turns the protobuf responses into the model objects used elsewhere. The suspend
 * loaders run inside coroutineScope, so folders for several clouds can be listed in parallel with
 * async and joined with awaitAll. Most list results are sorted by name before they are returned.
 * The two key-creation methods copy the generated secret material from the response into the
 * returned object.
 */
package com.telsaria.ampintellij.yc.client

import com.fasterxml.jackson.databind.ObjectMapper
import com.telsaria.ampintellij.yc.connections.YCStaticAccessKey
import java.net.URI
import java.net.http.HttpClient
import java.net.http.HttpRequest
import java.net.http.HttpResponse
import java.time.Duration
import java.time.Instant
import java.time.ZoneId
import java.time.format.DateTimeFormatter
import kotlinx.coroutines.async
import kotlinx.coroutines.awaitAll
import kotlinx.coroutines.coroutineScope
import yandex.cloud.api.iam.v1.KeyOuterClass
import yandex.cloud.api.iam.v1.KeyServiceOuterClass
import yandex.cloud.api.iam.v1.ServiceAccountServiceOuterClass
import yandex.cloud.api.iam.v1.awscompatibility.AccessKeyServiceOuterClass
import yandex.cloud.api.resourcemanager.v1.CloudServiceOuterClass
import yandex.cloud.api.resourcemanager.v1.FolderServiceOuterClass

object YCClientUtils {

	/**
	 * Sends the token as an OAuth header, with 20-second connect and request timeouts. Returns
	 * null on any non-200 status, or when the JSON has no "login" field. Exceptions from send
	 * propagate to the caller.
	 */
	fun getUserLoginForToken(token: String): String? {
		val client = HttpClient.newBuilder().connectTimeout(Duration.ofSeconds(20)).build()
		val request = HttpRequest.newBuilder()
				.uri(URI.create("https://login.yandex.ru/info?format=json"))
				.timeout(Duration.ofSeconds(20))
				.header("Authorization", "OAuth $token")
				.GET()
				.build()
		val response = client.send(request, HttpResponse.BodyHandlers.ofString())
		if (response.statusCode() != 200) {
			return null
		}

		val responseJson = jsonMapper.readTree(response.body())
		return responseJson?.get("login")?.asText()
	}

	/**
	 * One mapper is reused by every call. The object is initialized before any of its methods run,
	 * so declaring the mapper below its use is fine.
	 */
	private val jsonMapper = ObjectMapper()

	suspend fun loadClouds(client: YCClient): List<YCCloud> = coroutineScope {
		val cloudsList = client.clouds().list(CloudServiceOuterClass.ListCloudsRequest.newBuilder().build())
		return@coroutineScope cloudsList.cloudsList.map { YCCloud(it.id, it.name, it.organizationId) }.sortedBy { it.name }
	}

	suspend fun loadFolders(client: YCClient): List<Pair<YCCloud, List<YCFolder>>> = coroutineScope {
		val cloudService = client.clouds()
		val folderService = client.folders()
		val cloudsList = cloudService.list(CloudServiceOuterClass.ListCloudsRequest.newBuilder().build())
		val clouds = cloudsList.cloudsList.map { YCCloud(it.id, it.name, it.organizationId) }
		// Starts one async per cloud so the folder listings can overlap. If any listing fails,
		// coroutineScope cancels the others and rethrows the failure.
		val foldersWithClouds = clouds.map { cloud ->
			async {
				cloud to folderService.list(FolderServiceOuterClass.ListFoldersRequest.newBuilder().setCloudId(cloud.id).build())
						.foldersList
						.map { YCFolder(it.id, it.name, it.status.toString(), cloud) }
						.sortedBy { it.name }
			}
		}

		// awaitAll keeps the input order, then the pairs are sorted by cloud name. Each pair's
		// folders were already sorted by folder name.
		return@coroutineScope foldersWithClouds.awaitAll().sortedBy { it.first.name }
	}

	suspend fun loadFolders(client: YCClient, cloudId: String): List<YCFolder> = coroutineScope {
		val foldersList = client.folders().list(FolderServiceOuterClass.ListFoldersRequest.newBuilder().setCloudId(cloudId).build())
		// Unlike the other loaders, this one passes the cloudId string to YCFolder instead of a
		// YCCloud.
		return@coroutineScope foldersList
				.foldersList
				.map { YCFolder(it.id, it.name, it.status.toString(), cloudId) }
				.sortedBy { it.name }
	}

	suspend fun loadFolder(client: YCClient, folderId: String): YCFolder = coroutineScope {
		val folderResult = client.folders().get(FolderServiceOuterClass.GetFolderRequest.newBuilder().setFolderId(folderId).build())
		// This request needs the folder's cloudId, so the two calls run one after the other.
		val cloudResult = client.clouds().get(CloudServiceOuterClass.GetCloudRequest.newBuilder().setCloudId(folderResult.cloudId).build())
		return@coroutineScope YCFolder(folderResult.id, folderResult.name, folderResult.status.toString(),
				YCCloud(cloudResult.id, cloudResult.name, cloudResult.organizationId))
	}

	fun loadServiceAccounts(client: YCClient, folderId: String): List<YCServiceAccount> {
		val serviceAccountsList = client.serviceAccounts()
				.list(ServiceAccountServiceOuterClass.ListServiceAccountsRequest.newBuilder().setFolderId(folderId).build())
		// Unlike the other loaders, this keeps the order returned by the service.
		return serviceAccountsList.serviceAccountsList
				.map { YCServiceAccount(it.id, it.name) }

	}

	fun createServiceAccountKey(client: YCClient, serviceAccountId: String): YCServiceAccountKey {
		val response = client.keys().create(KeyServiceOuterClass.CreateKeyRequest.newBuilder()
				.setServiceAccountId(serviceAccountId)
				.setFormat(KeyServiceOuterClass.KeyFormat.PEM_FILE)
				.setKeyAlgorithm(KeyOuterClass.Key.Algorithm.RSA_2048)
				.build())
		// The PEM private key from the response is carried into the result alongside the public
		// key.
		val privateKey = response.privateKey
		val key = response.key
		// Seconds and nanos are combined into one instant. ISO_INSTANT prints it in UTC ending in
		// "Z", whatever the system zone is.
		val createdTime = Instant.ofEpochSecond(key.createdAt.seconds, key.createdAt.nanos.toLong())
				.atZone(ZoneId.systemDefault())
		return YCServiceAccountKey(key.id, key.serviceAccountId,
				createdTime.format(DateTimeFormatter.ISO_INSTANT), key.keyAlgorithm.toString(), key.publicKey, privateKey)
	}

	fun createServiceAccountStaticAccessKey(client: YCClient, serviceAccountId: String, name: String): YCStaticAccessKey {
		val response = client.accessKeys().create(
				AccessKeyServiceOuterClass.CreateAccessKeyRequest.newBuilder()
						.setServiceAccountId(serviceAccountId)
						.setDescription(name)
						.build())
		// The name given by the caller becomes the key's description and is also stored in the
		// returned object.
		val accessKeyId = response.accessKey.keyId
		val secretKey = response.secret

		return YCStaticAccessKey(name, accessKeyId, secretKey)
	}
}
