package com.melrifen.styliticsdata.network

import android.app.Application
import android.content.Context
import android.net.ConnectivityManager

internal object CheckInternetConnection {
    @Suppress("DEPRECATION")
    fun hasInternetConnection(application: Application): Boolean {
        val connectivityManager = application.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
        return connectivityManager.activeNetworkInfo?.isConnected == true
    }
}
