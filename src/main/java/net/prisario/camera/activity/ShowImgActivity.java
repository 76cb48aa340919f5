/*
 * Shows the photo just taken in a single ImageView. The bitmap is taken from BitmapHolder under
 * the key "bitmap"; if nothing is there, it is decoded from the file named by the filePath extra.
 */
package net.prisario.camera.activity;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.widget.ImageView;

import camera.pixel.paulolwcam.R;

import net.prisario.core.camera.BitmapHolder;

/**
 * 显示刚拍的照片
 */
public class ShowImgActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_show_img);
        // CameraActivity hands the photo over in BitmapHolder; the saved file is the fallback.
        Bitmap bitmap = BitmapHolder.take("bitmap");
        String filePath = getIntent().getStringExtra("filePath");
        // With neither a held bitmap nor a path, the ImageView is given null and shows nothing.
        if (bitmap == null && filePath != null) bitmap = BitmapFactory.decodeFile(filePath);
        ((ImageView) findViewById(R.id.iv_photo)).setImageBitmap(bitmap);
    }

    @Override
    public void finish() {
        super.finish();
        // Called after super.finish so that this closing animation replaces the default one.
        overridePendingTransition(R.anim.in_from_left, R.anim.out_to_right);
    }
}
