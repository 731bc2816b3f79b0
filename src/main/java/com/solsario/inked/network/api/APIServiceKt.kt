/*
 * Top-level entry points that build a new APIService for each call and delegate to it; the JvmName
 * lets Java call them as static methods on APIServiceKt.
 */
@file:JvmName("APIServiceKt")

package com.solsario.inked.network.api

import android.content.Context
import com.solsario.inked.data.MovableRepository
import com.solsario.inked.data.Region
import okhttp3.MediaType.Companion.toMediaTypeOrNull

fun trackEvent(
    repository: MovableRepository,
    payload: String
) = APIService().trackEvent(
    repository = repository,
    payload = payload
)

fun getBehavioralAPIAuthentication(
    context: Context,
    repository: MovableRepository,
    region: Region
) = APIService().getBehavioralAPIAuthentication(
    context = context,
    repository = repository,
    region = region
)


/**
 * Media type given to the verification request body in APIService.
 */
val JSON = "application/json".toMediaTypeOrNull()
