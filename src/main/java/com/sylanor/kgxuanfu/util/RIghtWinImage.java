/*
 * Adds a menu window to the window manager as soon as it is constructed, placed from the floating
 * ball's layout parameters, and forwards taps on its two entries to an onMenuClick callback. Entry
 * taps and outside touches both end in dismiss, which removes the view at most once and then calls
 * the optional onMenuDiss callback. Because that callback is read only at dismissal,
 * setMenuDismiss may be called after construction.
 */
package com.sylanor.kgxuanfu.util;

import android.content.Context;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;

import com.sylanor.kgxuanfu.R;

/**
 * 悬浮球停在右侧时点击弹出的菜单窗口，含两个音效入口。点击入口或点击窗口外部都会关闭菜单。
 */
public class RIghtWinImage implements View.OnClickListener, View.OnTouchListener {

    private onMenuClick mOnMenuClick;
    private onMenuDiss mOnMenuDiss;
    private WindowManager mWindowManager;
    private View mMenuView;
    /**
     * dismiss clears this flag, so a click followed by an outside touch removes the view only
     * once.
     */
    private boolean isShowing = false;

    /**
     * 以给定参数的 type/format/flags/gravity 新建窗口参数，横坐标为 x，纵坐标与悬浮球相同。
     */
    public RIghtWinImage(int x, onMenuClick onMenuClick, Context context, WindowManager windowManager, WindowManager.LayoutParams params) {
        this.mOnMenuClick = onMenuClick;
        this.mWindowManager = windowManager;

        mMenuView = View.inflate(context, R.layout.window_right, null);
        mMenuView.findViewById(R.id.menu_sound).setOnClickListener(this);
        mMenuView.findViewById(R.id.menu_sound2).setOnClickListener(this);
        // 需要 FLAG_WATCH_OUTSIDE_TOUCH 才能收到窗口外部的 ACTION_OUTSIDE
        mMenuView.setOnTouchListener(this);

        WindowManager.LayoutParams layoutParams = new WindowManager.LayoutParams();
        layoutParams.type = params.type;
        layoutParams.format = params.format;
        layoutParams.gravity = params.gravity;
        layoutParams.flags = params.flags | WindowManager.LayoutParams.FLAG_WATCH_OUTSIDE_TOUCH;
        // Only type, format, gravity and flags come from the ball; the size is reset to wrap the
        // menu.
        layoutParams.width = WindowManager.LayoutParams.WRAP_CONTENT;
        layoutParams.height = WindowManager.LayoutParams.WRAP_CONTENT;
        layoutParams.x = x;
        layoutParams.y = params.y;

        mWindowManager.addView(mMenuView, layoutParams);
        isShowing = true;
    }

    public void setMenuDismiss(onMenuDiss onMenuDiss) {
        this.mOnMenuDiss = onMenuDiss;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.menu_sound:
                if (mOnMenuClick != null) {
                    mOnMenuClick.sound();
                }
                break;
            case R.id.menu_sound2:
                if (mOnMenuClick != null) {
                    mOnMenuClick.sound2();
                }
                break;
            default:
                break;
        }
        // Reached for every id, so each click closes the menu after any callback has run.
        dismiss();
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_OUTSIDE) {
            dismiss();
            // Other actions return false and get the view's usual handling.
            return true;
        }
        return false;
    }

    /**
     * 移除菜单窗口，只执行一次
     */
    private void dismiss() {
        if (!isShowing) {
            return;
        }
        isShowing = false;
        mWindowManager.removeView(mMenuView);
        if (mOnMenuDiss != null) {
            mOnMenuDiss.onDismiss();
        }
    }
}
