@file:JvmName("MIClientFactoryKt")

package com.solsario.inked.network.api

import okhttp3.OkHttpClient

// Shared OkHttp client used for the SDK's network calls
fun movableOkhttpClient(): OkHttpClient = MIClientFactory.miClient
