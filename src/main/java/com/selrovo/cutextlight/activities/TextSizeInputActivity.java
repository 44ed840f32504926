/*
 * Input screen that opens with the soft keyboard over a field filled in with the current text
 * size. Done parses the field, stores the number and closes. Each time the window regains focus,
 * focus goes back to the field and the keyboard is raised.
 */
package com.selrovo.cutextlight.activities;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;

import com.selrovo.cutextlight.AppSettings;
import com.selrovo.cutextlight.R;
import com.selrovo.cutextlight.levels.AppUtil;

/**
 * Edits AppSettings.textSize. It returns RESULT_OK with no data, so the caller reads the new value
 * from AppSettings.textSize.
 */
public class TextSizeInputActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_textsize_input);
        final EditText text = (EditText) findViewById(R.id.editTextSize);
        text.setText(String.valueOf(AppSettings.textSize));
        text.requestFocus();
        try {
            // Puts the cursor after the filled-in number so the user can erase or extend it right
            // away.
            text.setSelection(text.length());
        } catch (Exception ex) {
        }
        Button done = (Button) findViewById(R.id.done);
        done.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                try {
                    // Zero or negative input becomes 1, so the stored size is always at least 1.
                    int inputNum = AppUtil.parseDigits(text.getText().toString());
                    // For example, "0" or "-5" stores 1, while "24" stores 24.
                    if (inputNum <= 0) inputNum = 1;
                    AppSettings.textSize = inputNum;
                    TextSizeInputActivity.this.setResult(Activity.RESULT_OK);
                    // The keyboard is hidden before finishing so it does not linger over the
                    // calling screen.
                    InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(text.getWindowToken(), 0);
                    TextSizeInputActivity.this.finish();
                } catch (Exception e) {
                }
            }
        });
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        // Focus is requested before and after the keyboard is toggled, so typed digits land in the
        // size field.
        if (hasFocus) {
            findViewById(R.id.editTextSize).requestFocus();
            InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.toggleSoftInput(InputMethodManager.SHOW_FORCED, InputMethodManager.HIDE_IMPLICIT_ONLY);
            findViewById(R.id.editTextSize).requestFocus();
        }
    }
}
