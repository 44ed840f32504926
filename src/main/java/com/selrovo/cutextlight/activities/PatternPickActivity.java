/*
 * Shows each image in the assets "pattern" folder as a 100dp tile in a horizontal strip, and
 * returns the tapped one as this activity's result. Each tile's tag holds its bare file name. A
 * tap puts "pattern/<name>" in the "pattern" extra, stores the strip's scroll offset in
 * AppSettings.counter and finishes. The next time the screen opens, it scrolls back to that saved
 * offset.
 */
package com.selrovo.cutextlight.activities;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.selrovo.cutextlight.AppSettings;
import com.selrovo.cutextlight.R;
import com.selrovo.cutextlight.levels.AppUtil;

import java.io.IOException;
import java.io.InputStream;

public class PatternPickActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_patternpick);
        LinearLayout pattern = (LinearLayout) findViewById(R.id.layoutPattern);

        try {
            String files[];
            files = getAssets().list("pattern");
            ImageView pat[] = new ImageView[files.length];
            // A single LayoutParams (100x100 dp with a 20 dp right margin) is shared by every
            // tile, so a size change here applies to all of them.
            LinearLayout.LayoutParams patParam = new LinearLayout.LayoutParams(android.view.ViewGroup.LayoutParams.WRAP_CONTENT, android.view.ViewGroup.LayoutParams.WRAP_CONTENT);
            patParam.height = AppUtil.dpToPx(100, this);
            patParam.width = AppUtil.dpToPx(100, this);
            patParam.setMargins(0, 0, AppUtil.dpToPx(20, this), 0);
            final HorizontalScrollView scrollView = (HorizontalScrollView) findViewById(R.id.scrollView);
            // Posted so that it runs after layout, when the strip has its full content width;
            // setting the scroll earlier would be clamped to the still-empty width.
            scrollView.post(new Runnable() {
                public void run() {
                    scrollView.setScrollX(AppSettings.counter);
                }
            });
            for (int i = 0; i < files.length; i++) {

                pat[i] = new ImageView(this);
                pat[i].setLayoutParams(patParam);
                // The file name comes straight from the asset listing, so each open matches an
                // entry that exists in the folder.
                InputStream in = getAssets().open("pattern/" + files[i]);
                Drawable d = Drawable.createFromStream(in, null);
                // The stream is closed once the drawable has been decoded from it.
                in.close();
                pat[i].setImageDrawable(d);
                pat[i].setScaleType(ImageView.ScaleType.FIT_CENTER);
                // The tag keeps only the file name; the click handler adds the folder prefix, so
                // the result is a full assets path.
                pat[i].setTag(files[i]);
                pat[i].setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {

                        Intent data = new Intent();
                        data.putExtra("pattern", "pattern/" + view.getTag().toString());
                        setResult(Activity.RESULT_OK, data);
                        // The offset is saved before finish() so that the next launch's posted
                        // scroll can restore it.
                        AppSettings.counter = scrollView.getScrollX();
                        finish();
                    }
                });
                pattern.addView(pat[i]);
            }
        } catch (IOException e) {
        }

    }
}
