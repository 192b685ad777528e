/*
 * Decides from two sources whether secure folder sharing can be offered and whether it is on: the
 * server's FOLDER_PERMISSIONS capability and the status of the SECURELINKS user feature.
 * isSecureShareFolderActive first calls isSecureShareFolderAvailable, then reads that same feature
 * again.
 */
package com.gallavio.folders.share

import com.gallavio.client.controller.FeaturesHelper
import com.gallavio.client.controller.ServerCaps
import com.gallavio.dal.userfeature.IUserFeatureRepository
import com.gallavio.dal.userfeature.UserFeature
import com.gallavio.features.model.Feature

class SecureShareFolderFeatureCompat(
    private val userFeatureRepository: IUserFeatureRepository,
    private val featureHelper: FeaturesHelper,
) : ISecureShareFolderFeatureCompat {
    override fun isSecureShareFolderAvailable(): Boolean {
        // The result is false when the server lacks FOLDER_PERMISSIONS or SECURELINKS is absent;
        // otherwise any status except NOTACTIVATABLE counts as available.
        return if (!featureHelper.isSupported(ServerCaps.Feature.FOLDER_PERMISSIONS) || !userFeatureRepository.getFeatureImmediate(
                UserFeature.SECURELINKS
            ).isPresent
        ) {
            false
        } else {
            val secureLinksStatus =
                userFeatureRepository.getFeatureImmediate(UserFeature.SECURELINKS).get().status
            secureLinksStatus != Feature.Status.NOTACTIVATABLE
        }
    }

    override fun isSecureShareFolderActive(): Boolean {
        val secureLinksAvailable = isSecureShareFolderAvailable()
        if (!secureLinksAvailable) return false
        // get() relies on the availability check having just found SECURELINKS present. A status
        // other than ACTIVE or NOTACTIVATABLE therefore gives available but not active.
        val secureLinksStatus =
            userFeatureRepository.getFeatureImmediate(UserFeature.SECURELINKS).get().status
        return secureLinksStatus == Feature.Status.ACTIVE
    }
}
