/*
 * Contract for opening a photo editor from a fragment, turning the editor's result intent into an
 * image path, and reporting whether the editor can be used.
 */
package com.gallavio.photoedit;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import androidx.fragment.app.Fragment;

import data.photoedit.repository.PhotoEditFullRepository;

public interface EditorLauncher {
    void launchEditor(Uri selectedUri, Fragment fragment, Context context, PhotoEditFullRepository photoEditFullRepository);

    String handleResult(Intent data, Context context);

    boolean isAvailable();
}
