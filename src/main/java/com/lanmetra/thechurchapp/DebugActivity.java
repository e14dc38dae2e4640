package com.lanmetra.thechurchapp;

import android.os.Bundle;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.lanmetra.thechurchapp.api.AppApi;

/**
 * The debug screen (DebugHandler): the app's debug information, one "name,value" a line, as the
 * feedback form receives it.
 */
public class DebugActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Selectable so the lines can be copied, and inside a ScrollView because the list can
        // outgrow the screen.
        TextView info = new TextView(this);
        info.setTextIsSelectable(true);
        // Carriage returns become newlines so each pair gets its own line; a "\r\n" ending becomes
        // "\n\n", which leaves a blank line.
        info.setText(AppApi.getDebugInfoString().replace('\r', '\n'));
        ScrollView scroll = new ScrollView(this);
        scroll.addView(info);
        setContentView(scroll);
    }
}
