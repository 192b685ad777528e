package com.gallavio.folder.sapi

import com.gallavio.sapi.BaseApiWrapper
import com.gallavio.sapi.ErrorWrapper

/**
 * The answer to a folder delete: the ids of the deleted folders, or an error.
 */
class DeleteFolderResponse(data: DeleteFolderRequest?, error: ErrorWrapper?) : BaseApiWrapper<DeleteFolderRequest>(data, error)
