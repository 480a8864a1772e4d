/*
 * Shows the image at the URL in the "image_url" extra, loaded through APIHelper.showImage; the
 * view stays empty if the load fails.
 */
package com.lanvelor.texasdatingsite;

import android.os.Bundle;
import android.support.v7.app.ActionBarActivity;
import android.widget.ImageView;

public class PhotoViewActivity extends ActionBarActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_photo_view);
        APIHelper.showImage(getIntent().getStringExtra("image_url"), (ImageView) findViewById(R.id.imageView));
    }
}
