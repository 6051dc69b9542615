/*
 * Shows the text of a scanned result with search, copy and return buttons, and forwards each
 * button press to a TextListener. showResult fills both a visible and a hidden text view and makes
 * the view visible; a delayed check then compares their heights to toggle a "more" hint. hide only
 * changes visibility.
 */
package com.uc.antsplayer.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.AttributeSet;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.uc.antsplayer.R;
import com.uc.antsplayer.callback.TextListener;

public class QrResultView extends RelativeLayout implements View.OnClickListener {
    private TextView resultText;
    /**
     * Holds the same text as resultText and is used only to compare heights, so the hint can tell
     * when the visible text is cut off.
     */
    private TextView invisibleResultText;
    private TextListener resultDelegate;
    private String resultContent;

    public QrResultView(Context context, AttributeSet attrs) {
        super(context, attrs);

        initViews();
    }

    private void initViews() {
        // Inflates the layout directly into this RelativeLayout, so the findViewById calls below
        // search its children.
        inflate(getContext(), R.layout.view_qr_result, this);

        resultText = findViewById(R.id.result_text);
        invisibleResultText = findViewById(R.id.result_text_invisible);

        findViewById(R.id.btn_search).setOnClickListener(this);
        findViewById(R.id.btn_copy).setOnClickListener(this);

        findViewById(R.id.btn_return).setOnClickListener(this);
    }

    public void hide() {
        this.setVisibility(View.GONE);
    }

    public void showResult(String result, Bitmap barcode) {
        // Kept so that the button handlers can pass it on. It can be null, and the buttons then
        // forward null.
        resultContent = result;

        if(resultContent != null){
            resultText.setText(resultContent);
            invisibleResultText.setText(resultContent);

            // 隐藏的全文比显示的更高时提示还有更多内容
            postDelayed(new Runnable() {
                @Override
                public void run() {
                    // Runs 200 ms later so that both text views have been laid out with the new
                    // text before their heights are read.
                    if(invisibleResultText.getHeight() > resultText.getHeight()) {
                        findViewById(R.id.text_more).setVisibility(VISIBLE);
                    } else {
                        findViewById(R.id.text_more).setVisibility(GONE);
                    }
                }
            }, 200);
        }

        // The view is shown even when result is null; the text views then keep their previous
        // content.
        this.setVisibility(VISIBLE);
    }

    @Override
    public void onClick(View v) {
        // Every case does nothing if no delegate has been set.
        switch (v.getId()) {
            case R.id.btn_search:
                if(resultDelegate != null)
                    resultDelegate.onSubmit(resultContent);
                break;
            case R.id.btn_copy:
                if(resultDelegate != null)
                    resultDelegate.onCopy(resultContent);
                break;
            case R.id.btn_return:
                if(resultDelegate != null)
                    resultDelegate.onReturn();
                break;
            default:
        }
    }

    public void setResultDelegate(TextListener delegate) {
        resultDelegate = delegate;
    }
}
