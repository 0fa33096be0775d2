/*
 * Opens the file list screen and finishes at once, so this activity leaves no entry in the back
 * stack.
 */
package com.taldevio.v.pro;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.taldevio.activities.FilesList;

public class Files extends Activity {
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Intent intent = new Intent(this, FilesList.class);

        startActivity(intent);

        finish();
    }
}
