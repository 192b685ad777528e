/*
 * Lists every request the folder browser can make as subclasses of one sealed class, so a when
 * over FolderIntent that covers them all needs no else branch. Requests without data are singleton
 * objects; the others are classes carrying the folder or file ids, as strings, and the names they
 * act on.
 */
package com.gallavio.folders

/**
 * What the folder browser asks of FoldersViewModel. Intents that act on "the current folder" take
 * it from the view model's state.
 */
sealed class FolderIntent

/**
 * Each object intent has a single instance, so it can be matched by identity.
 */
object InitializeWithRoot : FolderIntent()
class InitializeWithFolder(val folderGuid: String) : FolderIntent()
class OpenSubFolder(val folder: FolderPathEntry) : FolderIntent()
class OpenFolder(val folderPath: FolderPath) : FolderIntent()
object BackFolder : FolderIntent()
object ReloadCurrentFolder : FolderIntent()
object ScreenVisible : FolderIntent()
class NetworkStatusChanged(val isConnected: Boolean) : FolderIntent()
class CreateFolder(val folderName: String) : FolderIntent()
class DeleteFolder(val folderGuid: String) : FolderIntent()
object DeleteCurrentFolder : FolderIntent()
class RenameFolder(val folderGuid: String, val folderName: String) : FolderIntent()
class RenameCurrentFolder(val folderName: String) : FolderIntent()
/**
 * Files come as a set of ids, so each id appears at most once.
 */
class AddToCurrentFolder(val fileGuids: Set<String>) : FolderIntent()
class MoveFilesToFolder(val fileGuids: Set<String>, val toFolderPath: FolderPath) : FolderIntent()
class RemoveFilesFromFolder(val fileGuids: Set<String>) : FolderIntent()
class DeleteFile(val fileGuid: String) : FolderIntent()
class DownloadFiles(val filesGuid: Set<String>, val bwsForced: Boolean) : FolderIntent()
class ToggleFileSelect(val fileGuid: String, val mediaType: String) : FolderIntent()
class ToggleFolderSelect(val folderGuid: String) : FolderIntent()
object EnterMultiselect : FolderIntent()
object SelectAll : FolderIntent()
object DismissAllSelections : FolderIntent()
object DeleteSelected : FolderIntent()
object ShareLinkCurrent : FolderIntent()
class ShareLinkFolder(val folderGuid: String) : FolderIntent()
object DeleteLinkCurrent : FolderIntent()
class DeleteLinkFolder(val folderGuid: String) : FolderIntent()
