/*
 * Contract for onboarding media statistics, each delivered as an RxJava Single.
 */
package com.gallavio.onboarding

import android.net.Uri
import io.reactivex.Single

interface OnboardingMediaStoreInfoProviderI {
    fun getTotalItemsCount(): Single<Int>
    fun getTotalItemsSize(): Single<Long>
    fun getRandomItems(count: Int): Single<List<Uri>>
}
