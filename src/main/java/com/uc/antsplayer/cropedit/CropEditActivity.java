package com.uc.antsplayer.cropedit;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;

import com.uc.antsplayer.ForEverApp;
import com.uc.antsplayer.R;
import com.uc.antsplayer.base.ForeverBaseActivity;
import com.uc.antsplayer.manager.ThreadManager;
import com.uc.antsplayer.utils.ToastUtils;

import org.sprite2d.apps.pp.PainterCanvas;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Doodle editor for the screenshot handed over in CropEditHelper: the palette below the picture
 * sets the brush, and save writes the edited picture into the app's image folder.
 */
public class CropEditActivity extends ForeverBaseActivity implements View.OnClickListener {

    private PainterCanvas painterCanvas;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bitmap screen = CropEditHelper.getBitmap();
        if (screen == null) {
            finish();
            return;
        }
        setContentView(R.layout.activity_crop_edit);
        painterCanvas = (PainterCanvas) findViewById(R.id.painter_canvas);
        // The brush starts as the palette box and preview ColorBoxView selects at start.
        painterCanvas.setPresetColor(getResources().getColor(R.color.color_box_item_7));
        painterCanvas.setPresetSize(15f);
        painterCanvas.setBitmap(screen);
        ColorBoxView colorBoxView = (ColorBoxView) findViewById(R.id.color_box_view);
        colorBoxView.setCanvas(painterCanvas);

        findViewById(R.id.btn_crop_cancel).setOnClickListener(this);
        findViewById(R.id.btn_crop_save).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.btn_crop_cancel) {
            finish();
        } else if (v.getId() == R.id.btn_crop_save) {
            save(painterCanvas.getBitmap());
        }
    }

    /**
     * Writes the picture as a PNG named by the time into the image folder, off the main thread,
     * then tells the user where it went and closes the editor.
     */
    private void save(final Bitmap picture) {
        final File file = new File(ForEverApp.getInstance().getImageDirPath(),
                "edit_" + System.currentTimeMillis() + ".png");
        ThreadManager.getBackgroundHandler().post(new Runnable() {
            @Override
            public void run() {
                boolean saved;
                FileOutputStream out = null;
                try {
                    out = new FileOutputStream(file);
                    saved = picture.compress(Bitmap.CompressFormat.PNG, 100, out);
                } catch (IOException e) {
                    saved = false;
                } finally {
                    if (out != null) {
                        try {
                            out.close();
                        } catch (IOException ignored) {
                        }
                    }
                }
                final boolean ok = saved;
                ThreadManager.postOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (ok) {
                            ToastUtils.getInstance().showToast(getString(R.string.crop_edit_saved, file.getAbsolutePath()));
                            finish();
                        } else {
                            ToastUtils.getInstance().showToast(R.string.crop_edit_save_failed);
                        }
                    }
                });
            }
        });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        CropEditHelper.clear();
    }
}
