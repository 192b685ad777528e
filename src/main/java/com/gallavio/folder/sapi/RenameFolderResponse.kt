package com.gallavio.folder.sapi

import com.gallavio.folder.model.Folder
import com.gallavio.sapi.BaseApiWrapper
import com.gallavio.sapi.ErrorWrapper

/**
 * The answer to a folder rename: the folder as it now stands, or an error.
 */
class RenameFolderResponse(data: Folder?, error: ErrorWrapper?) : BaseApiWrapper<Folder>(data, error)
