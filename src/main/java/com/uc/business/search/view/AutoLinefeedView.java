/*
 * Lays out a list of text chips left to right and wraps to a new row when the next chip would pass
 * the view's width, showing at most maxRows rows. setItems inflates one clickable TextView per
 * string. onMeasure measures the chips and sums row heights plus spacing until the row limit is
 * passed. onLayout repeats the same wrapping to place the chips and hides any that fall beyond the
 * last row. Row height is taken from the chip being placed, so the chips are expected to share one
 * height.
 */
package com.uc.business.search.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.uc.antsplayer.R;
import com.uc.antsplayer.config.AppConfig;
import com.uc.antsplayer.manager.ConfigManager;
import com.uc.antsplayer.utils.DensityUtils;

import java.util.List;

public class AutoLinefeedView extends ViewGroup {

    private List<String> items;
    /**
     * 10 dp, converted to pixels in the constructor; used both between chips in a row and between
     * rows.
     */
    private int itemSpacing=10;
    private LayoutInflater inflater;
    private ItemClickListener itemClickListener;
    private int maxRows=2;

    public AutoLinefeedView(Context context, AttributeSet attrs) {
        super(context, attrs);
        inflater=LayoutInflater.from(context);
        itemSpacing= DensityUtils.dpToPx(context,itemSpacing);
    }

    public void setItems(List<String> items) {
        // A null list is ignored and the current chips stay; an empty list clears them.
        if (items==null)return;
        this.items=items;
        refreshViews();
    }

    protected void refreshViews(){
        removeAllViews();
        for (int i=0;i<items.size();i++){
            TextView textView=(TextView)inflater.inflate(R.layout.item_auto_linefeed,null);
            textView.setText(items.get(i));
            if(ConfigManager.getInstance().isNightMode()){
                textView.setBackgroundResource(R.color.night_black_26);
            }else {
                textView.setBackgroundResource(R.drawable.corner_press);
            }
            textView.setTextColor(getResources().getColorStateList(R.color.suggest_item_textcolor_selector));
            // Caps each chip so a single one fits within the screen width, minus spacing on both
            // sides and 10 px more.
            textView.setMaxWidth(AppConfig.screenWidth-2*itemSpacing-10);
            // Copied to a final local so each chip's listener reports its own string.
            final String item=items.get(i);
            textView.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (itemClickListener!=null){
                        itemClickListener.onItemClick(item);
                    }
                }
            });
            addView(textView);
        }
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        //测量出子view最终的宽和高，然后根据当前控件的宽高，进行调整
        int childCount=getChildCount();
        int myWidth=r-l;
        int row=0; //子view要放到的行

        //经过测量，每个子view的宽高是已知的
        int widthSum=0;
        for (int i=0;i<childCount;i++){
            View childView=getChildAt(i);
            int childWidth=childView.getMeasuredWidth();
            int childHeight=childView.getMeasuredHeight();
            widthSum+=childWidth;
            if(i!=0)
                widthSum+=itemSpacing;

            //每次布局前重新初始化
            int top= row*childHeight + childHeight;
            int bottom=top;

            // An overflowing chip starts the next row at x 0, and widthSum restarts at its width.
            // E.g. width 300, spacing 30, chips of 100: the third brings the sum to 360, which is
            // more than 300, so it goes to row 1 at x 0 to 100.
            if (widthSum>myWidth){
                row++;
                widthSum=childWidth;
                top= row*childHeight + row*itemSpacing + childHeight;
                bottom = top;
            }else{
                if(row>0 && row<maxRows){
                    top+=row*itemSpacing;
                    bottom+=row*itemSpacing;
                }
            }

            // Chips on rows past the limit become GONE, and onMeasure skips GONE children on later
            // passes; chips laid out within the limit are made VISIBLE again.
            if(row < maxRows){   // 最多显示maxRows行
                childView.layout(widthSum-childWidth,top-childHeight,widthSum,bottom);
                childView.setVisibility(VISIBLE);
            }else{
                childView.setVisibility(GONE);
            }
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int myWidth=MeasureSpec.getSize(widthMeasureSpec);
        int childCount=getChildCount();
        int row=0;
        int myHeight=0;

        //经过测量，每个子view的宽高是已知的
        int widthSum=0;
        for (int i=0;i<childCount;i++){
            View childView=getChildAt(i);
            if (childView.getVisibility()==GONE){
                continue;
            }
            // Chips are measured with no width or height limit, so each takes its natural size,
            // capped by the max width set in refreshViews.
            childView.measure(View.MeasureSpec.UNSPECIFIED,
                    View.MeasureSpec.UNSPECIFIED);

            int width=childView.getMeasuredWidth();
            int height=childView.getMeasuredHeight();
            widthSum+=width;
            if (i!=0){
                widthSum+=itemSpacing;
            }
            myHeight=row* height + height;

            // When a chip spills into a row past the limit, the height of the rows already filled
            // is kept and measuring stops; e.g. maxRows 2, height 40, spacing 30: spilling into
            // row 2 gives 40+40+30 = 110.
            if (widthSum>myWidth){
                row++;
                if(row < maxRows){
                    widthSum=width;
                    myHeight= row * height + height+row*itemSpacing;
                }else{
                    myHeight = (row-1) * height + height+(row-1)*itemSpacing;
                    break;
                }
            }else{
                if(row>0){
                    if(row<maxRows){
                        myHeight+=row*itemSpacing;
                    }else{
                        myHeight = (row-1) * height + height+(row-1)*itemSpacing;
                        break;
                    }
                }
            }
        }
        // Width is always the size from the spec, whatever its mode; height covers only the rows
        // that fit, and it is 0 when there are no chips.
        setMeasuredDimension(myWidth,myHeight);
    }

    public void setItemClickListener(ItemClickListener itemClickListener) {
        this.itemClickListener = itemClickListener;
    }

    public interface ItemClickListener {
        void onItemClick(String text);
    }
}
