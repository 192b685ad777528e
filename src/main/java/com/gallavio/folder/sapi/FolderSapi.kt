/*
 * Retrofit declaration of the folder calls on the SAPI server: listing and reading folders,
 * creating, renaming and deleting them, filing items in and out of them, and managing their share
 * links. Paths are relative to the base URL of the Retrofit instance, and each call returns a
 * Single that emits one decoded answer or fails. Request bodies are wrapped in BaseApiWrapper, and
 * most answers come back in one.
 */
package com.gallavio.folder.sapi

import com.gallavio.sapi.BaseApiWrapper
import io.reactivex.Single
import okhttp3.ResponseBody
import retrofit2.http.Body
import retrofit2.http.GET
import retrofit2.http.POST
import retrofit2.http.Query

/**
 * The SAPI folder tree of the account (sapi/media/folder) and the links to its folders
 * (sapi/link/folder).
 */
interface FolderSapi {

    @GET("sapi/media/folder/root?action=get")
    fun getRootFolder(): Single<BaseApiWrapper<FolderListResponse>>

    /**
     * The folder id is sent as the parentid query parameter.
     */
    @GET("sapi/media/folder?action=list")
    fun listFolder(@Query("parentid") folderId: Long): Single<BaseApiWrapper<FolderListResponse>>

    @POST("sapi/media/folder?action=get")
    fun getFolders(@Body request: BaseApiWrapper<GetFoldersRequest>): Single<BaseApiWrapper<FolderListResponse>>

    @POST("sapi/media/folder?action=save")
    fun createFolder(@Body request: BaseApiWrapper<CreateFolderRequest>): Single<CreateFolderResponse>

    @POST("sapi/media/folder?action=rename")
    fun renameFolder(@Body request: BaseApiWrapper<RenameFolderRequest>): Single<RenameFolderResponse>

    /**
     * Deletes one folder, with its id in the query string; deleteFolders sends several ids in a
     * JSON body to the same action.
     */
    @GET("sapi/media/folder?action=delete")
    fun deleteFolder(@Query("id") folderId: Long): Single<DeleteFolderResponse>

    @POST("sapi/media/folder?action=delete")
    fun deleteFolders(@Body request: BaseApiWrapper<DeleteFolderRequest>): Single<DeleteFolderResponse>

    /**
     * The answer body is returned undecoded, here and in removeFromFolder, so callers learn only
     * whether the call succeeded.
     */
    @POST("sapi/media/folder?action=add-items")
    fun addToFolder(@Body request: BaseApiWrapper<AddToFolderRequest>): Single<ResponseBody>

    @POST("sapi/media/folder?action=remove-items")
    fun removeFromFolder(@Body request: BaseApiWrapper<RemoveFromFolderRequest>): Single<ResponseBody>

    @POST("sapi/link/folder?action=save")
    fun saveLink(@Body request: BaseApiWrapper<CreateLinkToFolderRequest>): Single<BaseApiWrapper<CreateLinkToFolderResponse>>

    @POST("sapi/link/folder?action=create")
    fun createLink(@Body request: BaseApiWrapper<CreateLinkToFolderRequestBackCompat>): Single<BaseApiWrapper<CreateLinkToFolderResponse>>

    @POST("sapi/link/folder?action=get")
    fun getLinks(@Body request: BaseApiWrapper<FolderGetLinksRequest>): Single<BaseApiWrapper<FolderGetLinksResponse>>

    @POST("sapi/link/folder?action=delete")
    fun deleteLinks(@Body request: BaseApiWrapper<FolderDeleteLinksRequest>): Single<BaseApiWrapper<Any>>
}
