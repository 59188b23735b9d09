// Stand-in for the Estimote cloud plugin (not served): builds the Retrofit clients that the
// proximity SDK calls the beacon cloud through, signed with the app's id and token.
package com.estimote.cloud_plugin.api

import com.google.gson.GsonBuilder
import com.google.gson.JsonDeserializer
import com.google.gson.reflect.TypeToken
import okhttp3.Credentials
import okhttp3.OkHttpClient
import retrofit2.Retrofit
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory
import retrofit2.converter.gson.GsonConverterFactory

data class DeviceInfo(
    val appPackageName: String,
    val deviceUniqueId: String,
    val deviceModel: String,
    val platform: String
)

data class SdkInfo(val version: String, val name: String, val osVersion: String)

class DeserializerConfig<T>(val typeToken: TypeToken<T>, val deserializer: JsonDeserializer<T>)

fun <T> createRestApi(
    restApiInterface: Class<T>,
    baseUrl: String,
    appId: String,
    appToken: String,
    sdkInfo: SdkInfo,
    deviceInfo: DeviceInfo,
    deserializerConfig: DeserializerConfig<*>? = null
): T {
    val client = OkHttpClient.Builder()
        .addInterceptor { chain ->
            chain.proceed(chain.request().newBuilder()
                .header("Authorization", Credentials.basic(appId, appToken))
                .header("User-Agent", "${sdkInfo.name}/${sdkInfo.version} (Android ${sdkInfo.osVersion}; " +
                        "${deviceInfo.deviceModel}; ${deviceInfo.appPackageName})")
                .build())
        }
        .build()
    val gson = GsonBuilder().apply {
        deserializerConfig?.let { registerTypeAdapter(it.typeToken.type, it.deserializer) }
    }.create()
    return Retrofit.Builder()
        .baseUrl(if (baseUrl.endsWith("/")) baseUrl else "$baseUrl/")
        .client(client)
        .addConverterFactory(GsonConverterFactory.create(gson))
        .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
        .build()
        .create(restApiInterface)
}
