/*
 * Implements IFolderClient on top of the FolderSapi service that the authenticated provider
 * creates, and returns each folder operation as an RxJava Single or Completable. Most calls build
 * a request object, wrap it in BaseApiWrapper and send it. The reply is then checked for an API
 * error, which is rethrown so that subscribers receive it through onError. Only after that check
 * is the payload, such as folders or a link url, mapped out. The service is held in a top-level
 * variable that constructing a client assigns, so a client must exist before any of these calls
 * run.
 */
package com.gallavio.folder.sapi

import com.gallavio.folder.model.Folder
import com.gallavio.sapi.BaseApiWrapper
import com.gallavio.sapi.SAPIException
import com.gallavio.sapi.network.IAuthenticatedRestProvider
import com.gallavio.sapi.utils.throwIfSAPIError
import com.gallavio.sapi.utils.throwIfSapiError
import io.reactivex.Completable
import io.reactivex.Single

/**
 * Shared by the whole module and overwritten each time a FolderClient is constructed. Reading it
 * before any client has been built throws UninitializedPropertyAccessException.
 */
lateinit var folderService: FolderSapi

class FolderClient(authenticatedRestProvider: IAuthenticatedRestProvider) : IFolderClient {

    init {
        folderService = authenticatedRestProvider.createAuthenticatedRestService(FolderSapi::class.java)
    }

    override fun getRootFolders(): Single<List<Folder>> =
        folderService.getRootFolder()
            .map {
                // Unlike most other calls, no SAPI error check is applied here, and the folders
                // are read straight from the response data.
                it.data.folders
            }

    override fun addToFolder(items: List<Long>, folderId: Long): Completable {
        val request = AddToFolderRequest(items, folderId)
        val wrapper = BaseApiWrapper(request, null)
        // The map is there only for the error check. ignoreElement then drops the value, so
        // callers see just completion or the rethrown API error.
        return folderService.addToFolder(wrapper)
                .map { response -> response.throwIfSapiError() }
                .ignoreElement()
    }

    override fun listFolder(folderId: Long): Single<List<Folder>> =
        folderService.listFolder(folderId)
            .map {
                it.data.folders
            }

    override fun createFolder(name: String, parentFolderId: Long): Single<CreateFolderResponse> {
        val request = CreateFolderRequest(name, parentFolderId)
        val wrapper = BaseApiWrapper(request, null)
        return folderService.createFolder(wrapper)
                .map {
                    // Throwing inside map makes the Single fail with a SAPIException that carries
                    // the server's code and message, instead of emitting the response.
                    if (it.error == null) {
                        it
                    } else {
                        throw SAPIException(it.error.code, it.error.message)
                    }
                }
    }

    override fun deleteFolder(folderId: Long): Single<DeleteFolderResponse> =
        folderService.deleteFolder(folderId)
            .map {
                // Uses the same error-to-exception mapping as createFolder, but the folder id is
                // passed directly rather than in a wrapped request body.
                if (it.error == null) {
                    it
                } else {
                    throw SAPIException(it.error.code, it.error.message)
                }
            }

    override fun deleteFolders(folderIds: List<Long>): Single<DeleteFolderResponse> {
        val request = DeleteFolderRequest(folderIds)
        val wrapper = BaseApiWrapper(request, null)
        return folderService.deleteFolders(wrapper)
                .map {
                    if (it.error == null) {
                        it
                    } else {
                        throw SAPIException(it.error.code, it.error.message)
                    }
                }
    }

    override fun renameFolder(folderId: Long, name: String): Single<RenameFolderResponse> {
        val request = RenameFolderRequest(folderId, name)
        val wrapper = BaseApiWrapper(request, null)
        return folderService.renameFolder(wrapper)
                .map {
                    if (it.error == null) {
                        it
                    } else {
                        throw SAPIException(it.error.code, it.error.message)
                    }
                }
    }

    override fun removeFromFolder(items: List<Long>, folderId: Long): Completable {
        val request = RemoveFromFolderRequest(items, folderId)
        val wrapper = BaseApiWrapper(request, null)
        // Mirrors addToFolder: the subscriber receives only completion or the rethrown API error.
        return folderService.removeFromFolder(wrapper)
                .map { response -> response.throwIfSapiError() }
                .ignoreElement()
    }

    override fun shareLink(folderId: Long): Single<String> {
        // Only folderid is set, so every other link option stays null.
        val request = CreateLinkToFolderRequest(folderid = folderId)
        return folderService.saveLink(BaseApiWrapper(request))
                .map { it.throwIfSAPIError() }.map { it.data.url }
    }

    override fun createLink(folderId: Long): Single<String> {
        // Uses the back-compat body, so notifyused=false and subfolderaccess=true are sent. It
        // also goes through createLink rather than saveLink.
        val request = CreateLinkToFolderRequestBackCompat(folderid = folderId)
        return folderService.createLink(BaseApiWrapper(request))
                .map { it.throwIfSAPIError() }
                .map { it.data.url }
    }

    override fun shareLinkWithPermissions(folderId: Long, password: String?, expiresInMinutes: Long?, allowChanges: Boolean?): Single<String> {
        // Positional arguments fill allowchanges, expires and folderid in constructor order. name
        // is skipped, so password has to be passed by name. expiresInMinutes goes into expires
        // unchanged, with no unit conversion here, and null arguments leave those options unset.
        val request = CreateLinkToFolderRequest(allowChanges, expiresInMinutes, folderId, password = password)
        return folderService.saveLink(BaseApiWrapper(request))
                .map { it.throwIfSAPIError() }
                .map { it.data.url }
    }

    override fun getLinks(folderIds: List<Long>, limit: Int, cursor: String?): Single<List<FolderLink>> {
        val request = FolderGetLinksRequest(folderIds, limit, cursor)
        // limit and the optional cursor are forwarded for paging, and the result list is built by
        // createCursorList on the response data.
        return folderService.getLinks(BaseApiWrapper(request)).map { it.throwIfSAPIError() }.map { it.data.createCursorList() }
    }

    override fun deleteLinks(folderIds: List<Long>): Completable {
        val request = FolderDeleteLinksRequest(folderIds)
        return folderService.deleteLinks(BaseApiWrapper(request)).map { it.throwIfSAPIError() }.ignoreElement()
    }


    override fun getFolders(folderIds: List<Long>): Single<List<Folder>> {
        val request = GetFoldersRequest(folderIds)
        // Fetches only the listed ids, and applies the error check that getRootFolders and
        // listFolder do not.
        return folderService.getFolders(BaseApiWrapper(request)).map { it.throwIfSAPIError() }.map { it.data.folders }
    }
}
