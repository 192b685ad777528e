/*
 * Top-level factory that returns SecureShareFolderFeatureCompat typed as the interface; JvmName
 * sets the class name Java callers use.
 */
@file:JvmName("SecureShareFolderFeatureCompatKt")

package com.gallavio.folders.share

import com.gallavio.client.controller.FeaturesHelper
import com.gallavio.dal.userfeature.IUserFeatureRepository

fun createDefaultImplementation(
    userFeatureRepository: IUserFeatureRepository,
    featureHelper: FeaturesHelper,
): ISecureShareFolderFeatureCompat =
    SecureShareFolderFeatureCompat(userFeatureRepository, featureHelper)
