/*
 * Tracks RecyclerView scrolling to drive a toolbar that collapses as content moves up. onScrolled
 * adds each vertical delta to an offset kept within 0..toolbarHeight, reports it through
 * onToolbarOffset and keeps a running scroll total. When scrolling goes idle, onScrollStateChanged
 * snaps the toolbar fully shown or fully hidden, and showToolbar and hideToolbar call the
 * subclass's onToolbarShow or onToolbarHide only when the offset is not already at its target.
 */
package com.alsaza.dianxiaobao.menu;

import android.content.Context;
import android.support.v7.widget.RecyclerView;

public abstract class ToolbarScrollListener extends RecyclerView.OnScrollListener {

    private int toolbarHeight;
    /**
     * 0 means fully shown and toolbarHeight means fully hidden; the idle snap sets it to one end
     * or the other.
     */
    private int toolbarOffset = 0;
    private boolean toolbarShown = true;

    /**
     * The running sum of vertical scroll, used to always show the toolbar while the list is near
     * its top.
     */
    private int totalDy;

    public ToolbarScrollListener(Context context,int toolbarHeight){
        this.toolbarHeight = toolbarHeight;
    }

    @Override
    public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
        super.onScrollStateChanged(recyclerView, newState);
        if(newState == RecyclerView.SCROLL_STATE_IDLE){
            // Within toolbarHeight of the top the toolbar is always shown. Otherwise the outcome
            // depends on its last state: from shown, an offset above 10 px hides it; from hidden,
            // it shows only if toolbarHeight - offset > 70. Example with toolbarHeight 150: shown
            // with offset 12 hides, while hidden with offset 60 gives 90 > 70 and shows.
            if(totalDy < toolbarHeight){
                showToolbar();
            }else {
                if(toolbarShown) {
                    if (toolbarOffset > 10) {
                        hideToolbar();
                    } else {
                        showToolbar();
                    }
                }else{
                    if(toolbarHeight - toolbarOffset > 70){
                        showToolbar();
                    }else {
                        hideToolbar();
                    }
                }
            }
        }
    }

    @Override
    public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
        super.onScrolled(recyclerView, dx, dy);
        // The offset moves only when there is room in the scroll's direction, growing on upward
        // content scroll (dy > 0) and shrinking on downward scroll.
        if(toolbarOffset<toolbarHeight&&dy>0||toolbarOffset>0&&dy<0){
            toolbarOffset += dy;
        }
        // The offset is clamped before it is reported, so the callback and the snap on idle only
        // ever see 0..toolbarHeight.
        clampOffset();
        onToolbarOffset(toolbarOffset);
        // Once the total has gone negative, this event's dy is dropped and the total is set to 0
        // instead.
        if(totalDy < 0){
            totalDy = 0;
        }else {
            totalDy += dy;
        }
    }

    private void clampOffset() {
        if (toolbarOffset > toolbarHeight) {
            toolbarOffset = toolbarHeight;
        } else if (toolbarOffset < 0) {
            toolbarOffset = 0;
        }
    }

    private void showToolbar() {
        // Calling onToolbarShow only when the offset is above 0 keeps a toolbar already at rest
        // from animating again; the shown flag is set in both cases.
        if (toolbarOffset > 0) {
            onToolbarShow();
            toolbarOffset = 0;
        }
        toolbarShown = true;
    }

    private void hideToolbar() {
        if (toolbarOffset < toolbarHeight) {
            onToolbarHide();
            toolbarOffset = toolbarHeight;
        }
        toolbarShown = false;
    }

    public abstract void onToolbarShow();

    public abstract void onToolbarOffset(int dy);

    public abstract void onToolbarHide();
}
