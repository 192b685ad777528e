/*
 * Declares the folder and link operations a client offers, each returning an RxJava Single or
 * Completable that callers subscribe to instead of getting a direct value.
 */
package com.gallavio.folder.sapi

import com.gallavio.folder.model.Folder

import io.reactivex.Completable
import io.reactivex.Single

interface IFolderClient {
    fun addToFolder(items: List<Long>, folderId: Long): Completable
    fun createFolder(name: String, parentFolderId: Long): Single<CreateFolderResponse>
    fun createLink(folderId: Long): Single<String>
    fun deleteFolder(folderId: Long): Single<DeleteFolderResponse>
    fun deleteFolders(folderIds: List<Long>): Single<DeleteFolderResponse>
    fun deleteLinks(folderIds: List<Long>): Completable
    fun getFolders(folderIds: List<Long> = emptyList()): Single<List<Folder>>
    /**
     * Defaults are no folder ids, a limit of 100 and no cursor; the cursor parameter is the same
     * string type that FolderGetLinksResponse carries.
     */
    fun getLinks(
        folderIds: List<Long> = emptyList(),
        limit: Int = 100,
        cursor: String? = null
    ): Single<List<FolderLink>>
    fun getRootFolders(): Single<List<Folder>>
    fun listFolder(folderId: Long): Single<List<Folder>>
    fun removeFromFolder(items: List<Long>, folderId: Long): Completable
    fun renameFolder(folderId: Long, name: String): Single<RenameFolderResponse>
    fun shareLink(folderId: Long): Single<String>
    /**
     * Each option defaults to null, so a caller sets only the password, the expiry in minutes or
     * the change permission it needs.
     */
    fun shareLinkWithPermissions(
        folderId: Long,
        password: String? = null,
        expiresInMinutes: Long? = null,
        allowChanges: Boolean? = null
    ): Single<String>
}
