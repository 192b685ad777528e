/*
 * Moves a saved movie file into a target directory under a name built from its title, and updates
 * its metadata row to match. ensureUniqueFileName picks the first free name from
 * computeItemFileName, the file is moved, then the row's path and name are written and the
 * platform media index is refreshed for the new path. An IOException during these steps is
 * swallowed and the tuple is returned as it stands.
 */
package com.gallavio.montage.upload;

import com.gallavio.client.source.metadata.MediaMetadataUtils;
import com.gallavio.functional.Optional;
import com.gallavio.storage.Table;
import com.gallavio.storage.Tuple;
import com.gallavio.util.FileAdapter;
import com.gallavio.util.MediaUtils;
import com.gallavio.util.StringUtil;

import java.io.File;
import java.io.IOException;

public class MediaItemRename {

  /**
   * An absent item or a null title returns the input unchanged; a row with no path is returned
   * without any move.
   */
  public static Optional<Tuple>  rename(Optional<Tuple> item, Table metadataTable, String title, File mediaDirectory, MediaUtils mediaUtils) {
    if(!item.isPresent() || title == null) {
      return item;
    }
    Tuple tuple = item.get();
    String oldPath = MediaMetadataUtils.getItemPath(tuple);
    if (oldPath != null) {
      try {
        if (!mediaDirectory.exists()) {
          mediaDirectory.mkdirs();
        }
        FileAdapter itemFile = new FileAdapter(oldPath);
        // The file is moved first; the metadata row is given the new path and name afterwards.
        String newFilePath = ensureUniqueFileName(title, mediaDirectory);
        itemFile.move(newFilePath);
        tuple.setField(tuple.getColIndexOrThrow("item_path"), String
                .format("%s%s", "file://", newFilePath));
        tuple.setField(tuple.getColIndexOrThrow("name"),
                new File(newFilePath).getName());
        MediaMetadataUtils.updateItem(tuple, metadataTable, false);
        mediaUtils.refreshMediaProvider(newFilePath);
      } catch (IOException e) {
        // failed to rename
      }
    }
    return Optional.ofNullable(tuple);
  }

  /**
   * Returns the first name, unsuffixed or numbered, that is not taken yet.
   */
  private static String ensureUniqueFileName(String title, File mediaDirectory){
    // try the name without a number suffix, then with suffixes (1), (2), ... until one is free
    int i = 0;
    // For the title "My Trip", the loop tries "My_Trip.mp4", then "My_Trip(1).mp4", and returns
    // the first path that does not exist yet.
    while (true){
      String newFileMame = computeItemFileName(title, i);
      File newFile = new File(mediaDirectory, newFileMame);
      if(!newFile.exists())
      {
        return newFile.getPath();
      }
      ++i;
    }
  }

  private static String computeItemFileName(String title, int numberPrefix) {
    return computeFileNameFromTitle(title)
            + (numberPrefix > 0 ? String.format("(%d)", numberPrefix) : "")
            + '.' + getFileExtension();
  }

  private static String computeFileNameFromTitle(String title) {
    // Strips characters such as \ / : * ? , . ! % & " < > | and then turns spaces into
    // underscores: " Day at the beach! " becomes "Day_at_the_beach".
    String itemTitle = title.trim().replaceAll("[\\\\/:*?,.!%&\"<>|]", "");
    return StringUtil.replaceAll(itemTitle, " ", "_");
  }

  private static String getFileExtension() {
    // Every renamed file gets the .mp4 extension, whatever its original name was.
    return "mp4";
  }
}
