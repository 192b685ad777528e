package com.gallavio.android.mediatype.file;

import android.app.Activity;

import com.gallavio.android.mediatype.picture.PictureOperationThumbnailView;
import com.gallavio.client.controller.Controller;
import com.gallavio.util.StringUtil;

/**
 * Thumbnail of a file being transferred: the colour of its kind of file, from its name's
 * extension, and the name as its description.
 */
public class FileOperationThumbnailView extends PictureOperationThumbnailView {

    public FileOperationThumbnailView(Activity context) {
        super(context);
    }

    public void setFileName(String fileName) {
        int color = Controller.getInstance().getCustomization().getFileThumbnailIconColor(StringUtil.getFileExtension(fileName));
        setBackgroundColor(getResources().getColor(color, null));
        setContentDescription(fileName);
    }
}
