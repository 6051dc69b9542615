/*
 * Brush settings panel: ten color swatches and a size seek bar push the chosen color and stroke
 * size to a PainterCanvas, a BrushPoit preview and an optional ColorBoxChangeListener. The
 * constructor inflates the layout, wires the swatches and the seek bar, and marks swatch 7
 * selected. setCanvas must be called before the user touches any control, because both the click
 * and the seek handlers use the canvas directly. selectedIndex records which swatch is shown
 * selected, so the next pick can deselect it, and each swatch click also reports a stats event.
 */
package com.uc.antsplayer.cropedit;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.SeekBar;

import com.uc.antsplayer.ForEverApp;
import com.uc.antsplayer.R;
import com.uc.antsplayer.stats.StatsReporter;
import com.uc.antsplayer.utils.DensityUtils;

import java.util.HashMap;
import java.util.Map;

import org.sprite2d.apps.pp.PainterCanvas;

public class ColorBoxView extends RelativeLayout implements View.OnClickListener {

    private BrushPoit brushPoit;
    private PainterCanvas canvas;
    private SeekBar seekBar;
    /**
     * Display density, multiplied into the seek-bar sizes to turn progress into pixels; it is set
     * after setUp, but it is only read inside the seek-bar callbacks.
     */
    private float density;
    private ColorBoxChangeListener listener;


    private View colorBox1, colorBox2, colorBox3, colorBox4, colorBox5,
            colorBox6, colorBox7, colorBox8, colorBox9, colorBox10;
    /**
     * Number of the swatch currently shown selected, from 1 to 10; it is 7 after construction.
     */
    private int selectedIndex;


    public ColorBoxView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initLayout();
    }

    /**
     * Deselects only the swatch recorded in selectedIndex; any value outside 1 to 10 does nothing.
     */
    private void clearSelection() {
        switch (selectedIndex) {
            case 1:
                colorBox1.setSelected(false);
                break;
            case 2:
                colorBox2.setSelected(false);
                break;
            case 3:
                colorBox3.setSelected(false);
                break;
            case 4:
                colorBox4.setSelected(false);
                break;
            case 5:
                colorBox5.setSelected(false);
                break;
            case 6:
                colorBox6.setSelected(false);
                break;
            case 7:
                colorBox7.setSelected(false);
                break;
            case 8:
                colorBox8.setSelected(false);
                break;
            case 9:
                colorBox9.setSelected(false);
                break;
            case 10:
                colorBox10.setSelected(false);
                break;

        }
    }

    private void initLayout() {
        inflate(getContext(), R.layout.view_color_box, this);
        setUp();
        density = getResources().getDisplayMetrics().density;
    }


    /**
     * Target for preset color and size changes; it is needed before any swatch click or seek-bar
     * event.
     */
    public void setCanvas(PainterCanvas canvas) {
        this.canvas = canvas;
    }


    private void initSeekBar() {
        seekBar = (SeekBar) findViewById(R.id.brush_size);
        seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Progress 3 is the floor: at or below it, the bar is pushed back to 3 and a fixed
                // size of 6 is used.
                if (progress > 3) {
                    if (fromUser) {
                        // Pixel size = progress × 0.9 / 3 × density, clamped to at least 6. For
                        // example, progress 30 at density 2 gives 18, while progress 4 at density
                        // 1 gives 1.2, which becomes 6.
                        float size = seekBar.getProgress() * 0.90f / 3 * density;
                        if (size < 6) {
                            size = 6.0f;
                        }
                        // The canvas and the preview get the same value, so the preview dot's
                        // diameter matches the stroke size.
                        canvas.setPresetSize(size);
                        brushPoit.setSize(size);
                        brushPoit.postInvalidate();
                        if (listener != null) {
                            // The listener gets a smaller figure on its own scale, progress × 0.72
                            // / 3 × density, with no clamp; progress 30 at density 2 gives 14.4.
                            float userSize = seekBar.getProgress() * 0.72f / 3 * density;
                            listener.onSizeChange(userSize);
                        }
                    }
                } else {
                    // Unlike the branch above, this snap-back runs whether or not the change came
                    // from the user.
                    seekBar.setProgress(3);
                    float size = 6.0f;
                    brushPoit.setSize(size);
                    brushPoit.postInvalidate();
                    canvas.setPresetSize(size);
                    if (listener != null) {
                        float userSize = 6.f;
                        listener.onSizeChange(userSize);
                    }
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                // Applies the same mapping again for the final position when the drag ends,
                // including the floor at 3.
                if (seekBar.getProgress() > 3) {
                    float size = seekBar.getProgress() * 0.90f / 3 * density;
                    if (size < 6) {
                        size = 6.0f;
                    }
                    canvas.setPresetSize(size);
                    brushPoit.setSize(size);
                    brushPoit.postInvalidate();
                    if (listener != null) {
                        float userSize = seekBar.getProgress() * 0.72f / 3 * density;
                        listener.onSizeChange(userSize);
                    }
                } else {
                    seekBar.setProgress(3);
                    float size = 6.0f;
                    brushPoit.setSize(size);
                    brushPoit.postInvalidate();
                    canvas.setPresetSize(size);
                    if (listener != null) {
                        float userSize = 6.f;
                        listener.onSizeChange(userSize);
                    }
                }
            }
        });
        // Forces the preview into the same 34dp square that BrushPoit draws its icon into,
        // overriding the layout size; the cast requires the preview's layout params to be
        // RelativeLayout ones.
        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) brushPoit.getLayoutParams();
        layoutParams.width = layoutParams.height = DensityUtils.dpToPx(ForEverApp.getInstance(), 34.0F);
        brushPoit.setLayoutParams(layoutParams);
        brushPoit.postInvalidate();

    }

    private void initColorBoxes() {
        colorBox1 = findViewById(R.id.color_box1);
        colorBox2 = findViewById(R.id.color_box2);
        colorBox3 = findViewById(R.id.color_box3);
        colorBox4 = findViewById(R.id.color_box4);
        colorBox5 = findViewById(R.id.color_box5);
        colorBox6 = findViewById(R.id.color_box6);
        colorBox7 = findViewById(R.id.color_box7);
        colorBox8 = findViewById(R.id.color_box8);
        colorBox9 = findViewById(R.id.color_box9);
        colorBox10 = findViewById(R.id.color_box10);

        // Every swatch shares this view as its click listener; onClick tells them apart by id.
        colorBox1.setOnClickListener(this);
        colorBox2.setOnClickListener(this);
        colorBox3.setOnClickListener(this);
        colorBox4.setOnClickListener(this);
        colorBox5.setOnClickListener(this);
        colorBox6.setOnClickListener(this);
        colorBox7.setOnClickListener(this);
        colorBox8.setOnClickListener(this);
        colorBox9.setOnClickListener(this);
        colorBox10.setOnClickListener(this);

        //添加空回调，拦截点击，防止点击穿透到下层
        findViewById(R.id.root_color_box).setOnClickListener(this);

    }

    /**
     * Marks swatch 7 only; no color is sent to the canvas or the listener here.
     */
    private void selectDefault() {
        selectedIndex = 7;
        colorBox7.setSelected(true);
    }

    private void setUp() {
        brushPoit = (BrushPoit) findViewById(R.id.view_poit);
        // Type 1 makes the preview draw the big point icon.
        brushPoit.setType(1);
        // Order matters: initSeekBar resizes brushPoit, which must be looked up first, and
        // selectDefault needs colorBox7, which initColorBoxes assigns.
        initColorBoxes();
        initSeekBar();
        selectDefault();
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        // Stays 0 unless a swatch was clicked, which is how the root container's click is ignored
        // below.
        int color = 0;

        String colorKey = null;
        switch (id) {
            case R.id.color_box1:
                color = getResources().getColor(R.color.color_box_item_1);
                // Each case deselects the previous swatch, records the new index, selects this one
                // and sets its stats key.
                clearSelection();
                selectedIndex = 1;
                colorBox1.setSelected(true);
                colorKey = "color1";
                break;
            case R.id.color_box2:
                color = getResources().getColor(R.color.color_box_item_2);
                clearSelection();
                selectedIndex = 2;
                colorBox2.setSelected(true);
                colorKey = "color2";
                break;
            case R.id.color_box3:
                color = getResources().getColor(R.color.color_box_item_3);
                clearSelection();
                selectedIndex = 3;
                colorBox3.setSelected(true);
                colorKey = "color3";
                break;
            case R.id.color_box4:
                color = getResources().getColor(R.color.color_box_item_4);
                clearSelection();
                selectedIndex = 4;
                colorBox4.setSelected(true);
                colorKey = "color4";
                break;
            case R.id.color_box5:
                color = getResources().getColor(R.color.color_box_item_5);
                clearSelection();
                selectedIndex = 5;
                colorBox5.setSelected(true);
                colorKey = "color5";
                break;
            case R.id.color_box6:
                color = getResources().getColor(R.color.color_box_item_6);
                clearSelection();
                selectedIndex = 6;
                colorBox6.setSelected(true);
                colorKey = "color6";
                break;
            case R.id.color_box7:
                color = getResources().getColor(R.color.color_box_item_7);
                clearSelection();
                selectedIndex = 7;
                colorBox7.setSelected(true);
                colorKey = "color7";
                break;
            case R.id.color_box8:
                color = getResources().getColor(R.color.color_box_item_8);
                clearSelection();
                selectedIndex = 8;
                colorBox8.setSelected(true);
                colorKey = "color8";
                break;
            case R.id.color_box9:
                color = getResources().getColor(R.color.color_box_item_9);
                clearSelection();
                selectedIndex = 9;
                colorBox9.setSelected(true);
                colorKey = "color9";
                break;
            case R.id.color_box10:
                color = getResources().getColor(R.color.color_box_item_10);
                clearSelection();
                selectedIndex = 10;
                colorBox10.setSelected(true);
                colorKey = "color10";
                break;
            // The root container's click lands here with no color and no key, so nothing is
            // applied or reported.
            default:
                break;
        }
        // The color goes to the canvas, the preview and the listener in one step, so all three
        // show the same color.
        if (color != 0) {
            canvas.setPresetColor(color);
            brushPoit.setColor(color);
            brushPoit.postInvalidate();
            if (listener != null) {
                listener.onColorChange(color);
            }
        }
        // Reports the pick with color_type set to the swatch key, for example color3 for the third
        // box.
        if (colorKey != null) {
            Map<String, String> reportMap = new HashMap<>();
            reportMap.put("color_type", colorKey);
            StatsReporter.reportEvent("a10", reportMap);
        }
    }


    /**
     * The listener may be left unset or null; each call site checks for null before calling it.
     */
    public void setColorBoxChangeListener(ColorBoxChangeListener listener) {
        this.listener = listener;
    }
}
