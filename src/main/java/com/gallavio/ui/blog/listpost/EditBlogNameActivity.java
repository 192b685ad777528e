/*
 * Renames the user's blog on a screen built in code with no layout file: a name field, a label
 * with the address and a save button. Save trims the name, rejects an empty one and sends it
 * through the blog domain's saveBlog off the main thread. On success it shows the returned address
 * and finishes with the name and address as the result. On failure the screen stays open with a
 * toast.
 */
package com.gallavio.ui.blog.listpost;

import android.content.Intent;
import android.os.Bundle;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.gallavio.android.activities.BaseScreenActivity;
import com.gallavio.androidsync.R;
import com.gallavio.blog.model.Blog;
import com.gallavio.client.controller.Controller;
import com.gallavio.ui.CompositionRoot;
import com.gallavio.util.Log;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

/**
 * Names the blog: the blog list opens it with the current name ("CURRENT_NAME") and address
 * ("CURRENT_URL"); saving sends the name to the server, which answers the blog's new address, and
 * returns them as the result ("NAME", "URL").
 */
public class EditBlogNameActivity extends BaseScreenActivity {

    private static final String TAG_LOG = EditBlogNameActivity.class.getSimpleName();

    /**
     * Both views are created in onCreate and read by save, which only runs from the button built
     * there.
     */
    private EditText nameField;
    private TextView urlView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle(R.string.menu_title_edit_blog_name);
        // The padding is read from a dimension resource, so it scales with screen density.
        int padding = getResources().getDimensionPixelSize(R.dimen.blog_edit_name_padding);
        LinearLayout layout = new LinearLayout(this);
        layout.setOrientation(LinearLayout.VERTICAL);
        layout.setPadding(padding, padding, padding, padding);
        nameField = new EditText(this);
        nameField.setHint(R.string.blog_edit_name_hint);
        nameField.setSingleLine(true);
        // A missing extra gives null, which leaves the field empty.
        nameField.setText(getIntent().getStringExtra("CURRENT_NAME"));
        urlView = new TextView(this);
        urlView.setText(getIntent().getStringExtra("CURRENT_URL"));
        Button save = new Button(this);
        save.setText(R.string.blog_save_action);
        save.setOnClickListener(v -> save());
        layout.addView(nameField, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        layout.addView(urlView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        layout.addView(save, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        setContentView(layout);
    }

    private void save() {
        // Trimming means a name of only spaces counts as empty and is stopped below without a
        // request.
        String name = nameField.getText().toString().trim();
        if (name.isEmpty()) {
            nameField.setError(getString(R.string.blog_edit_name_empty));
            return;
        }
        Blog blog = new Blog();
        blog.setName(name);
        // The call runs on the IO scheduler and its result is handled on the main thread, because
        // the callbacks touch views. The subscription goes into the inherited disposables
        // container.
        disposables.add(CompositionRoot.getBlogDomain().saveBlog(blog)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(saved -> {
                    // The result uses the name and address from the server's reply, not the typed
                    // text.
                    urlView.setText(saved.getUrl());
                    Intent result = new Intent();
                    result.putExtra("NAME", saved.getName());
                    result.putExtra("URL", saved.getUrl());
                    setResult(RESULT_OK, result);
                    finish();
                }, error -> {
                    Log.error(TAG_LOG, () -> "Cannot save the blog name", error);
                    Toast.makeText(this, R.string.blog_saving_blog_error, Toast.LENGTH_SHORT).show();
                }));
    }

    @Override
    public Controller.ScreenID getScreenId() {
        // No screen-id entry exists for this activity, so it is started directly by its class.
        return Controller.ScreenID.UNDEFINED_SCREEN_ID;
    }
}
