package com.gallavio.folder.sapi

import com.gallavio.folder.model.Folder
import com.gallavio.sapi.BaseApiWrapper
import com.gallavio.sapi.ErrorWrapper

/**
 * The answer to a folder create: the folder as it now stands, or an error.
 */
class CreateFolderResponse(data: Folder?, error: ErrorWrapper?) : BaseApiWrapper<Folder>(data, error)
