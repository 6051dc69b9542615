package com.uc.antsplayer.common.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ListAdapter;

import com.uc.antsplayer.homepage.customlogo.EditLogoAdapter;
import com.uc.antsplayer.homepage.customlogo.LogoItem2;

/**
 * Grid whose cells are reordered by a long press and a drag. While the finger moves, the held
 * cell is moved to the cell under it through EditLogoAdapter.moveItem; lifting the finger ends
 * the drag. The trailing "添加" cell is neither dragged nor a drop target.
 */
public class DragGridView extends GridView {
    private int dragPosition = INVALID_POSITION;

    public DragGridView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOnItemLongClickListener(new OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
                if (!isMovable(position)) {
                    return false;
                }
                dragPosition = position;
                return true;
            }
        });
    }

    private boolean isMovable(int position) {
        ListAdapter adapter = getAdapter();
        if (!(adapter instanceof EditLogoAdapter) || position < 0 || position >= adapter.getCount()) {
            return false;
        }
        LogoItem2 item = ((EditLogoAdapter) adapter).getItem(position);
        return item != null && !"添加".equals(item.title);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (dragPosition != INVALID_POSITION) {
            switch (ev.getAction()) {
                case MotionEvent.ACTION_MOVE:
                    int target = pointToPosition((int) ev.getX(), (int) ev.getY());
                    if (target != INVALID_POSITION && target != dragPosition && isMovable(target)) {
                        ((EditLogoAdapter) getAdapter()).moveItem(dragPosition, target);
                        dragPosition = target;
                    }
                    return true;
                case MotionEvent.ACTION_UP:
                case MotionEvent.ACTION_CANCEL:
                    stopDrag();
                    return true;
                default:
                    break;
            }
        }
        return super.onTouchEvent(ev);
    }

    private void stopDrag() {
        dragPosition = INVALID_POSITION;
        if (getAdapter() instanceof EditLogoAdapter) {
            ((EditLogoAdapter) getAdapter()).endDrag();
            ((EditLogoAdapter) getAdapter()).notifyDataSetChanged();
        }
    }

    /**
     * Called by the adapter after it dropped the cell at position; a drag in progress ends there.
     */
    public void onItemRemoved(int position) {
        if (dragPosition != INVALID_POSITION) {
            stopDrag();
        }
    }
}
