/*
 * Builds the two results for sharing the shown folder: ChangeFolder with the current path marked
 * as shared plus the reloaded entries, then DisplayLink with the fetched link.
 */
package com.gallavio.folders.ui

import com.gallavio.folders.FoldersViewRepository
import com.gallavio.util.observableOf

import io.reactivex.Observable
import io.reactivex.functions.Function

internal class ShareLinkCurrentResultMapper(
    private val action: FoldersViewModel.Action,
    private val link: String
) : Function<List<FoldersViewRepository.Entry>, Observable<FoldersViewModel.Result>> {
    override fun apply(entries: List<FoldersViewRepository.Entry>): Observable<FoldersViewModel.Result> {
        // The cast holds only for ShareLinkCurrent actions; any other Action throws
        // ClassCastException.
        val path = (action as FoldersViewModel.Action.ShareLinkCurrent).fromPath.shared(true)
        return observableOf(
            FoldersViewModel.Result.ChangeFolder(path, entries),
            FoldersViewModel.Result.DisplayLink(link))
    }
}
