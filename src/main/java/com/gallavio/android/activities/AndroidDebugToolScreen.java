package com.gallavio.android.activities;

import android.os.Bundle;
import android.view.MenuItem;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.gallavio.android.controller.AndroidDebugToolScreenController;
import com.gallavio.android.controller.AndroidDebugToolScreenController.DebugToolOption;
import com.gallavio.androidsync.R;
import com.gallavio.client.controller.Controller;

import java.util.Vector;

/**
 * The debug tool: the controller's options listed by their labels; tapping one runs it through
 * the controller.
 */
public class AndroidDebugToolScreen extends BaseScreenActivity {

    private AndroidDebugToolScreenController screenController;
    private ListView optionsList;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_debug_tool_screen);

        optionsList = findViewById(R.id.debug_tool_options);
        optionsList.setOnItemClickListener((parent, view, position, id) ->
                screenController.optionSelected((DebugToolOption) parent.getItemAtPosition(position)));

        screenController = new AndroidDebugToolScreenController(this, Controller.getInstance());
        screenController.initScreen();
    }

    /**
     * Each option is shown through its toString, which is its label.
     */
    public void setOptions(Vector<DebugToolOption> options) {
        optionsList.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, options));
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The controller shows the home button as up; it goes back.
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * No screen id names the debug tool.
     */
    @Override
    public Controller.ScreenID getScreenId() {
        return Controller.ScreenID.UNDEFINED_SCREEN_ID;
    }
}
