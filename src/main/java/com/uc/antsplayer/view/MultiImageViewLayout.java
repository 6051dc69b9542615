/*
 * Shows a list of image URLs either as one image or as a grid of rows, loading each image through
 * Glide. setList stores the URLs, derives the cell and single-image sizes from the static
 * availableWidth, builds the layout params and rebuilds the children. While that width is still 0,
 * buildLayout adds only an empty placeholder; onMeasure later fills the width from the measure
 * spec and calls setList again. availableWidth is static, so every instance shares the first width
 * resolved. Grid ImageViews are kept in a pool and reused once buildLayout has detached them from
 * their old rows.
 */
package com.uc.antsplayer.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestManager;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestOptions;

import java.util.ArrayList;
import java.util.List;

public class MultiImageViewLayout extends LinearLayout {

    /**
     * 宽度
     */
    public static int availableWidth = 0;

    /**
     * 图片集合
     */
    private List<String> imageUrls;

    /**
     * 可重用的imageViews
     */
    private List<ImageView> imageViewPool = new ArrayList<>();

    /**
     * 图片宽度
     */
    private int imageWidth = 0;

    /**
     * 图片之间的空隙
     */
    private int spacing = dpToPx(getContext(), 3);

    /**
     * 行的布局参数
     */
    private LayoutParams rowParams;

    /**
     * 单图的布局参数
     */
    private LayoutParams singleImageParams;

    /**
     * 第一列布局参数
     */
    private LayoutParams firstColumnParams;

    /**
     * 其它列的参数
     */
    private LayoutParams otherColumnParams;

    /**
     * 单图的最大高度
     */
    private int singleImageMaxHeight;

    /**
     * Kept from the constructor and passed to Glide in loadImage.
     */
    private Context context;

    /**
     * 列数
     */
    private int columnCount = 3;
    /**
     * The one view used for the single-image case; it is created once and reused on each rebuild.
     */
    private ImageView singleImageView;

    /**
     * Overwritten by every loadImage call with the Glide manager for the stored context.
     */
    private RequestManager requestManager;

    public MultiImageViewLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
    }

    /**
     * 清理布局上的控件
     *
     * @param parent 父视图
     */
    private void clearChildViews(ViewGroup parent) {
        // Empties each row container before detaching the rows, so pooled grid ImageViews lose
        // their parent and pass the getParent() == null test in obtainImageView. If only
        // removeAllViews ran, they would stay inside their old rows and new views would be created
        // on every rebuild. Children are read from this layout, and the only caller passes this.
        for (int i = 0; i < parent.getChildCount(); i++) {
            if (getChildAt(i) instanceof ViewGroup) {
                ((ViewGroup) getChildAt(i)).removeAllViews();
            }
        }
        removeAllViews();
    }

    public interface OnItemClickListener {
    }

    public void setOnItemClickListener(OnItemClickListener onItemClickListener) {
    }

    /**
     * dp转px
     *
     * @param context
     * @param dpVal
     * @return
     */
    private int dpToPx(Context context, float dpVal) {
        // Rounds to the nearest pixel: 3dp at density 2.0 gives 6.5, truncated to 6; at density
        // 3.0 it gives 9.5, truncated to 9.
        return (int) (dpVal * context.getResources().getDisplayMetrics().density + 0.5f);
    }

    /**
     * 获取ImageView容器
     *
     * @param position 图片的索引
     * @return ImageView容器
     */
    private ImageView obtainImageView(int position, boolean isMultiView) {
        ImageView imageView = null;
        // Grid views are reused only if they have no parent. Layout params are set each time, for
        // the column the view now fills.
        if (isMultiView) {
            // Takes the first pooled view that has no parent; views still attached to a row are
            // skipped.
            for (int i = 0; i < imageViewPool.size(); i++) {
                if (imageViewPool.get(i).getParent() == null) {
                    imageView = imageViewPool.get(i);
                    break;
                }
            }

            if (imageView == null) {
                imageView = new ImageView(getContext());
                imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
                imageViewPool.add(imageView);
            }
            // Cells whose index is a multiple of the column count start a row and get no left
            // margin. With 3 columns, indices 0, 3 and 6 use firstColumnParams and the rest use
            // otherColumnParams.
            imageView.setLayoutParams(position % columnCount == 0 ? firstColumnParams : otherColumnParams);

        } else {
            if (singleImageView == null) {
                singleImageView = new ImageView(getContext());
            }

            singleImageView.setAdjustViewBounds(true);
            singleImageView.setScaleType(ImageView.ScaleType.FIT_START);
            singleImageView.setMaxHeight(singleImageMaxHeight);
            singleImageView.setLayoutParams(singleImageParams);

            imageView = singleImageView;
        }


        String imageUrl = imageUrls.get(position);
        // The view id is the URL's hash code, so equal URLs give views equal ids.
        imageView.setId(imageUrl.hashCode());

        loadImage(context, imageUrl, imageView);
        return imageView;
    }

    /**
     * 设置图片的布局
     */
    private void initLayoutParams() {
        // The single image is at most two thirds of the available width wide and, through
        // setMaxHeight, two thirds high.
        singleImageParams = new LayoutParams(singleImageMaxHeight, LayoutParams.WRAP_CONTENT);
        // Cells are 4:3. Example: width 1080 and spacing 9 give imageWidth (1080 - 18) / 3 = 354
        // and height 354 * 3 / 4 = 265.
        firstColumnParams = new LayoutParams(imageWidth, imageWidth * 3 / 4);
        otherColumnParams = new LayoutParams(imageWidth, imageWidth * 3 / 4);
        otherColumnParams.setMargins(spacing, 0, 0, 0);
        rowParams = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
    }

    /**
     * 重绘布局
     */
    private void buildLayout() {
        setOrientation(LinearLayout.VERTICAL);
        clearChildViews(this);
        // No width is known yet, so only a placeholder is added. onMeasure calls setList again
        // once a width is resolved.
        if (availableWidth == 0) {
            View emptyView = new View(getContext());
            addView(emptyView);
            return;
        }

        if (imageUrls == null || imageUrls.size() == 0) {
            return;
        }

        if (imageUrls.size() == 1) {
            ImageView imageView = obtainImageView(0, false);
            addView(imageView);
        } else {//多图
            int imageCount = imageUrls.size();
            // Four images form a 2x2 grid; any other count above one uses 3 columns. Cell width is
            // still computed for 3 columns.
            this.columnCount = imageCount == 4 ? 2 : 3;
            // Ceiling division: 7 images in 3 columns give 7 / 3 + 1 = 3 rows, and 4 images in 2
            // columns give 2 rows.
            int rowCount = imageCount / this.columnCount + (imageCount % this.columnCount > 0 ? 1 : 0);

            for (int i = 0; i < rowCount; i++) { //行循环
                LinearLayout rowLayout = new LinearLayout(this.getContext());
                rowLayout.setOrientation(LinearLayout.HORIZONTAL);
                rowLayout.setLayoutParams(rowParams);
                // Every row except the first gets top padding equal to the horizontal gap.
                if (i != 0) {
                    rowLayout.setPadding(0, spacing, 0, 0);
                }

                // For 7 images, 7 % 3 = 1 leaves one image in the last row; for 6 images the last
                // row is full with 3.
                int lastRowSize = imageCount % this.columnCount == 0 ? this.columnCount : imageCount % this.columnCount;
                int rowSize = i == rowCount - 1 ? lastRowSize : this.columnCount;

                addView(rowLayout);

                int rowOffset = i * this.columnCount;
                for (int j = 0; j < rowSize; j++) { //列循环
                    int position = j + rowOffset;
                    ImageView imageView = obtainImageView(position, true);
                    rowLayout.addView(imageView);
                }
            }
        }
    }

    /**
     * Only an EXACTLY spec yields a size. UNSPECIFIED and AT_MOST both give 0, because defaultSize
     * starts at 0, so onMeasure keeps waiting for a later pass.
     */
    private int resolveSpecSize(final int measureSpec) {
        int defaultSize = 0;
        final int specMode = MeasureSpec.getMode(measureSpec);
        final int specSize = MeasureSpec.getSize(measureSpec);
        switch (specMode) {
            case MeasureSpec.UNSPECIFIED:
                defaultSize = 0;
                break;

            case MeasureSpec.AT_MOST:
                defaultSize = Math.min(defaultSize, specSize);
                break;

            case MeasureSpec.EXACTLY:
                defaultSize = specSize;
                break;
        }

        return defaultSize;
    }

    private void loadImage(Context context, String imageUrl, ImageView imageView) {
        // A new Glide request replaces any earlier one on the same ImageView, so reused pooled
        // views show the new URL.
        requestManager = Glide.with(context);
        RequestOptions options = new RequestOptions()
                .diskCacheStrategy(DiskCacheStrategy.a)
                .f();
        requestManager.load(imageUrl).apply(options).into(imageView);
    }

    /**
     * 处理宽度问题
     *
     * @param widthMeasureSpec  宽度
     * @param heightMeasureSpec 高度
     */
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The shared width is resolved once, while it is still 0. Items this instance got before
        // any width was known (imageWidth still 0) are then rebuilt with real sizes.
        if (availableWidth == 0 || imageWidth == 0) {
            // An already known shared width is reused, so other instances skip resolving the spec.
            int measureWidth = availableWidth > 0 ? availableWidth : resolveSpecSize(widthMeasureSpec);
            if (measureWidth > 0) {
                availableWidth = measureWidth;
                if (imageUrls != null && imageUrls.size() > 0) {
                    // Rebuilds with real sizes. setList no longer sees a zero width, so it builds
                    // the grid instead of the placeholder.
                    setList(imageUrls);
                }
            }
        }
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    /**
     * 设置数据
     *
     * @param imageList 数据集
     * @throws IllegalArgumentException
     */
    public void setList(List<String> imageList) throws IllegalArgumentException {
        // Null is rejected; an empty list is accepted and leaves the layout without children.
        if (imageList == null) {
            throw new IllegalArgumentException("imageList is null...");
        }
        imageUrls = imageList;
        if (availableWidth > 0) {
            // Three cells and two gaps fill the width.
            imageWidth = (availableWidth - this.spacing * 2) / 3;
            singleImageMaxHeight = availableWidth * 2 / 3;
            initLayoutParams();
        }
        buildLayout();
    }
}
