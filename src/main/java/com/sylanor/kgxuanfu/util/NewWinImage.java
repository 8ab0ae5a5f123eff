/*
 * Shows a draggable floating icon as a system overlay window and docks it to the nearest side of
 * the screen. The constructor adds the view at x 0, y 900 through WindowManager, starts
 * kgAidlService and arms a 3 s idle timer. Dragging moves the window by the finger's travel.
 * Releasing after a drag posts MOVE_SLOWLL messages that slide the icon to the nearer side. A tap
 * toggles an effect dialog chosen by Preferences.getDeviceType(), and at the right edge it also
 * opens a RIghtWinImage menu. Timer threads only post messages to mHandler, so every window update
 * runs on the handler's thread. After 3 s idle, KEEP_TO_SIDE swaps the image and arms a 2 s timer
 * whose HIDE pushes half the icon off screen.
 */
package com.sylanor.kgxuanfu.util;

import android.content.Context;
import android.content.Intent;
import android.graphics.PixelFormat;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.sylanor.kgxuanfu.R;
import com.sylanor.kgxuanfu.service.kgAidlService;

import java.util.Timer;
import java.util.TimerTask;

public class NewWinImage extends LinearLayout implements View.OnTouchListener {

    /**
     * Image shown while the icon is touched; darkResource replaces it when KEEP_TO_SIDE fires.
     */
    private int defaultResource ;
    private int darkResource ;

    /**
     * Pixels moved per slide step; at one step every 18 ms this gives roughly 1.1 px per ms.
     */
    private int defaultSpeed = 20;
    /**
     * Finger's raw screen position at the last handled event, so each drag step adds only the
     * travel since then.
     */
    private int oldRawX;
    private int oldRawY;
    /**
     * Finger position inside the view at ACTION_DOWN, used for the slop check and to turn a finger
     * position into the window's top-left.
     */
    private int touchOffsetX;
    private int touchOffsetY;
    private int screenWidth;
    private int screenHeight;
    /**
     * Set once a drag passes the slop; ACTION_UP reads it to tell a tap from a drag, and the idle
     * task posts nothing while it is true.
     */
    private boolean isMove = false;
    /**
     * True after moveHalfView and false after moveView, so a tap knows to bring a half-hidden icon
     * back first.
     */
    private boolean isHide;
    private onMenuClick mOnMenuClick;

    /**
     * Icon size, refreshed on every touch and first taken by the pre-draw listener; used to clamp
     * moves and to find the right edge.
     */
    private int mViewHeight = 0;
    private int mViewWidth = 0;
    /**
     * Side chosen by the last slide step; decides where HIDE and a tap place the icon and whether
     * a tap opens the menu.
     */
    private boolean isOnRight = false;
    private ImageView mIcoView;

    /**
     * Message codes handled by mHandler; timer tasks send them because they run on a timer thread.
     */
    private static final int KEEP_TO_SIDE = 0;

    private static final int HIDE = 1;

    private static final int MOVE_SLOWLL = 2;

    private static final int MOVE_SLOWLR = 3;
    /**
     * 定时器  延迟自动吸边时长
     */
    private Timer timer;
    /**
     * Timer and task for startTimerViewCount, held so cancelTimerViewCount can stop them.
     */
    private Timer timerView;

    /**
     * Timer for the half-hide step, armed by KEEP_TO_SIDE and cancelled by HIDE, a touch or
     * removal.
     */
    private Timer secondTimer;

    /**
     * Bound to the thread that builds this view, so handleMessage and the postDelayed runnable run
     * there, not on Timer threads.
     */
    Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case KEEP_TO_SIDE:
                    mIcoView.setImageResource(darkResource);
                    cancelTimerCount();
                    startSecondTimerCount();
                    break;
                case HIDE:
                    cancelSecondTimerCount();
                    // Pushes half the icon past its edge.
                    if (isOnRight) {
                        moveHalfView(screenWidth - mViewWidth / 2);
                    } else {
                        moveHalfView(-mViewWidth / 2);
                    }
                    break;
                // Each step moves the icon 20 px toward the nearer edge and reposts every 18 ms
                // until x is 0 or screenWidth - mViewWidth. The side chosen here is kept in
                // isOnRight for HIDE and for taps.
                case MOVE_SLOWLL:  //逐步移向最近的一侧
                    // arg1 and arg2 carry the window's current top-left, and the next step reads
                    // them back from the message.
                    int childX = msg.arg1;
                    int childY = msg.arg2;
                    int x;

                    // Example with screenWidth 1080 and mViewWidth 100: childX 600 is on the right
                    // half, so x grows 620, 640 and so on, reaching 980 after 19 steps. Starting
                    // from childX 45 gives 25, then 5, then -15, which is clamped to 0.
                    if (screenWidth / 2 > childX) {
                        isOnRight = false;
                        x = childX - defaultSpeed;
                        if (x < 0) {
                            x = 0;
                        }
                    } else {
                        isOnRight = true;
                        x = childX + defaultSpeed;
                        if (x > screenWidth - mViewWidth) {
                            x = screenWidth - mViewWidth;
                        }
                    }
                    moveView(x, childY);
                    // At an edge no further step is posted; moveView has just restarted the idle
                    // timer for that edge.
                    if (x >= (screenWidth - mViewWidth)) {
                        return;
                    } else if (x == 0) {
                        return;
                    }
                    // A fresh Message is built because the looper recycles the handled one after
                    // handleMessage returns.
                    Message next = new Message();
                    next.what = MOVE_SLOWLL;
                    next.arg1 = x;
                    next.arg2 = childY;
                    next.obj = msg.obj;
                    mHandler.sendMessageDelayed(next, 18);

                    break;

                default:
                    break;
            }
        }
    };

    /**
     * 定时器  延迟半隐藏窗口
     */
    private TimerTask timerTask;
    /**
     * Task that sends HIDE when secondTimer fires.
     */
    private TimerTask secondTask;


    /**
     * Task for timerView; nulled by cancelTimerViewCount.
     */
    private TimerTask timerTaskView;

    /**
     * Single params object shared by drag, slide, half-hide and the menu; each change is applied
     * with updateViewLayout.
     */
    private WindowManager.LayoutParams layoutParams ;
    public WindowManager windowManager;

    /**
     * Menu created on a tap at the right edge; its dismiss callback clears this field and restarts
     * the idle timer.
     */
    private RIghtWinImage rIghtWinImage;

    /**
     * Measured width of the inflated layout, captured once by the pre-draw listener; the menu is
     * placed at screenWidth minus this width.
     */
    private int mRightWidth = 0;

    private Context mContext;


    /**
     * The layout is inflated and attached before the window is added, so the pre-draw listener is
     * registered before the first draw. The idle timer and the service start only after addView.
     */
    public NewWinImage(Context context) {
        super(context);
        this.mContext = context;
        View popupView = View.inflate(context, R.layout.window_left, null);
        initView(popupView);
        this.addView(popupView);

        windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);

        defaultResource = R.mipmap.sound_2;
        darkResource = R.mipmap.sound_2;

        DisplayMetrics dm = new DisplayMetrics();
        // Real metrics include areas used by system bars, so the edges are the physical screen
        // edges.
        windowManager.getDefaultDisplay().getRealMetrics(dm);
        screenWidth = dm.widthPixels;
        screenHeight = dm.heightPixels;

        setOnTouchListener(this);

        layoutParams = new WindowManager.LayoutParams();
        // Picks the overlay window type by SDK level: the application overlay type from 8.0, the
        // phone type from 6.0, and the toast type below that.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            layoutParams.type = WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY;
        }else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            layoutParams.type = WindowManager.LayoutParams.TYPE_PHONE;
        }else{
            layoutParams.type =WindowManager.LayoutParams.TYPE_TOAST;
        }
        layoutParams.format = PixelFormat.RGBA_8888;
        layoutParams.gravity = Gravity.TOP|Gravity.LEFT;
        // Not focusable, and touches outside the icon pass to the windows below, so the overlay
        // never takes key input.
        layoutParams.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE | WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL;
        layoutParams.width = WindowManager.LayoutParams.WRAP_CONTENT;
        layoutParams.height = WindowManager.LayoutParams.WRAP_CONTENT;

        //设置窗口初始停靠位置
        layoutParams.x = 0;
        layoutParams.y = 900;

        windowManager.addView(this, layoutParams);
        startTimerCount();
        Intent halfScreenIntent = new Intent(mContext, kgAidlService.class);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            //8.0以上需要以前台服务方式启动
            context.startForegroundService(halfScreenIntent);
        } else {
            context.startService(halfScreenIntent);
        }
    }

    /**
     *  关闭悬浮球
     */
    public void removeWinImage() {
        // Timers and queued messages are cleared before removeView, because a later
        // updateViewLayout on a detached view throws.
        cancelTimerCount();
        cancelTimerViewCount();
        cancelSecondTimerCount();
        mHandler.removeMessages(KEEP_TO_SIDE);
        mHandler.removeMessages(HIDE);
        mHandler.removeMessages(MOVE_SLOWLL);
        if (windowManager != null) {
            windowManager.removeView(NewWinImage.this);
        }
    }


    /**
     * 监听触摸 -- 拖动移动悬浮球，单击切换音效对话框
     */
    @Override
    public boolean onTouch(final View v, MotionEvent event) {
        // Sizes are re-read on each touch, since the icon may not have been measured when the
        // constructor ran.
        mViewWidth = mIcoView.getWidth();
        mViewHeight = mIcoView.getHeight();

        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // Each move adds the finger's travel since the previous event to the window.
                oldRawX = (int) event.getRawX();//根据屏幕的宽度来获取刚开始View所在的位置
                oldRawY = (int) event.getRawY();
                // A slide still under way stops here, so it does not fight the drag.
                mHandler.removeMessages(MOVE_SLOWLL);
                // Coordinates relative to the view, unlike the raw screen values above.
                touchOffsetX = (int) event.getX();//相对于view所在的宽度
                touchOffsetY = (int) event.getY();
                cancelTimerCount();
                cancelTimerViewCount();
                cancelSecondTimerCount();
                mIcoView.setImageResource(defaultResource);
                break;

            case MotionEvent.ACTION_MOVE:
                // Drag threshold of 10 px, measured from the ACTION_DOWN point inside the view;
                // smaller jitter counts as a tap.
                int mTouchSlop = 10;
                int xDis = Math.abs((int) (event.getX() - touchOffsetX));
                int yDis = Math.abs((int) (event.getY() - touchOffsetY));

                if (xDis > mTouchSlop || yDis > mTouchSlop) {
                    cancelTimerCount();
                    cancelTimerViewCount();
                    isMove = true;
                    int moveRawX = (int) event.getRawX();//根据屏幕的宽度来获取刚开始View所在的位置
                    int moveRawY = (int) event.getRawY();

                    // Example: the finger goes from raw x 500 to 530, so the window moves right by
                    // 30 and oldRawX becomes 530.
                    int differentX = moveRawX - oldRawX;
                    int differentY = moveRawY - oldRawY;
                    oldRawX = moveRawX;
                    oldRawY = moveRawY;

                    layoutParams.x = layoutParams.x + differentX;
                    layoutParams.y = layoutParams.y + differentY;
                    windowManager.updateViewLayout(v, layoutParams);

                    // Reapplies the new position through moveView to clamp y on screen and restart
                    // the idle timer if x lands exactly on an edge.
                    moveView(layoutParams.x, layoutParams.y);

                }
                break;
            case MotionEvent.ACTION_UP:
                // The slide starts from the window's top-left.
                if (isMove) {
                    isMove = false;
                    Message slide = new Message();
                    slide.what = MOVE_SLOWLL;
                    // Example: finger at raw x 600 with a touch offset of 40 gives a window left
                    // of 560 as the first slide input.
                    slide.arg1 = oldRawX - touchOffsetX;
                    slide.arg2 = oldRawY - touchOffsetY;
                    mHandler.sendMessageDelayed(slide, 18);
                } else {
                    // The device type picks the dialog class. Instances live in static
                    // kgAidlService fields, are built with the application context and are reused,
                    // so each tap toggles show and dismiss. Types not listed open no dialog.
                    if (Preferences.getDeviceType().equals("3566")) {
                        if (kgAidlService.dialog_effect_3566 == null){
                            kgAidlService.dialog_effect_3566 = new effectDialog_3566(this.getContext().getApplicationContext());
                        }
                        if (kgAidlService.dialog_effect_3566.isShowing()) {
                            kgAidlService.dialog_effect_3566.dismiss();
                        } else {
                            kgAidlService.dialog_effect_3566.show();
                        }
                        Log.e("音效设置","显示对话框");
                    }else if(Preferences.getDeviceType().equals("U9")) {
                        if (kgAidlService.dialog_effect == null){
                            kgAidlService.dialog_effect = new effectDialog(this.getContext().getApplicationContext());
                        }
                        if (kgAidlService.dialog_effect.isShowing()) {
                            kgAidlService.dialog_effect.dismiss();
                        } else {
                            kgAidlService.dialog_effect.show();
                        }
                        Log.e("音效设置","显示对话框");
                    }else if(Preferences.getDeviceType().equals("U6-2mic") || Preferences.getDeviceType().equals("rk3128")) {
                        if (kgAidlService.dialog_effect_u6 == null){
                            kgAidlService.dialog_effect_u6 = new effectDialog_u6(this.getContext().getApplicationContext());
                        }
                        if (kgAidlService.dialog_effect_u6.isShowing()) {
                            kgAidlService.dialog_effect_u6.dismiss();
                        } else {
                            kgAidlService.dialog_effect_u6.show();
                        }
                    }
                    // A tap on a half-hidden icon first puts it fully back on its edge.
                    if (isHide) {
                        if (isOnRight) {
                            moveHalfView(screenWidth - mViewWidth);
                        } else {
                            moveHalfView(0);
                        }
                    }
                    // At the right edge the menu opens and the icon is hidden 18 ms later; the
                    // idle timer restarts only when the menu is dismissed.
                    if (isOnRight) {
                        rIghtWinImage = new RIghtWinImage(screenWidth - mRightWidth, mOnMenuClick, mContext,windowManager,layoutParams);
                        rIghtWinImage.setMenuDismiss(new onMenuDiss() {
                            @Override
                            public void onDismiss() {
                                startTimerCount();
                                rIghtWinImage = null;
                            }
                        });
                        mHandler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                mIcoView.setVisibility(INVISIBLE);
                            }
                        }, 18);
                    } else {
                        // On the left edge the idle timer that the touch cancelled starts again.
                        startTimerCount();
                    }
                }

                break;
        }
        return true;
    }
    //自定义移动view速度
    public void moveView(int x, int y) {
            if (y < 0) {
                y = 0;
            }
            if (y > screenHeight - mViewHeight) {
                y = screenHeight - mViewHeight;
            }
            layoutParams.x = x;
            layoutParams.y = y;
            windowManager.updateViewLayout(NewWinImage.this, layoutParams);
            if (x == 0 || x == screenWidth - mViewWidth) {
                //吸附显示
                startTimerCount();
            }
        isHide = false;
    }

    //半隐藏View移动任务
    public void moveHalfView(int x) {
        layoutParams.x = x ;
        windowManager.updateViewLayout(NewWinImage.this, layoutParams);
        isHide = true;
    }

    /**
     * The pre-draw listener is never removed and runs on every draw, but it stores sizes only
     * while mRightWidth is still 0, so a zero first measure is retried.
     */
    private void initView(final View popupView) {
        mIcoView = popupView.findViewById(R.id.ll_ico);
        if (mRightWidth == 0) {
            popupView.getViewTreeObserver().addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {

                @Override
                public boolean onPreDraw() {
                    if (mRightWidth == 0) {
                        mRightWidth =  popupView.getMeasuredWidth();
                        mViewWidth = mIcoView.getMeasuredWidth();
                    }
                    return true;
                }
            });
        }
    }


    /**
     * 启动定时任务
     */
    public void startTimerCount() {
        if (mIcoView.getVisibility() == INVISIBLE) {
            mIcoView.setVisibility(VISIBLE);
        }
        // A new Timer is made each time because a cancelled Timer cannot take new tasks; the
        // earlier one is cancelled first. The task posts nothing if a drag is in progress when it
        // fires.
        cancelTimerCount();
        timer = new Timer();
        timerTask = new TimerTask() {

            @Override
            public void run() {
                if (!isMove) {
                    mHandler.sendEmptyMessage(KEEP_TO_SIDE);
                }
            }
        };
        timer.schedule(timerTask, 3000);

    }
    /**
     * 启动定时任务
     */
    public void startTimerViewCount() {
        timerView = new Timer();
        timerTaskView = new TimerTask() {

            @Override
            public void run() {
                mHandler.sendEmptyMessage(MOVE_SLOWLR);
            }
        };
        timerView.schedule(timerTaskView, 3000);
    }

    /**
     * 取消吸边任务
     */
    public void cancelTimerViewCount() {
        if (timerView != null) {
            timerView.cancel();
            timerView = null;
        }
        if (timerTaskView != null) {
            timerTaskView.cancel();
            timerTaskView = null;
        }
    }
    /**
     * 取消定时任务
     */
    public void cancelTimerCount() {
        if (timer != null) {
            timer.cancel();
            timer = null;
        }
        if (timerTask != null) {
            timerTask.cancel();
            timerTask = null;
        }

    }

    /**
     * 启动半隐藏定时任务
     */
    public void startSecondTimerCount() {
        secondTimer = new Timer();
        secondTask = new TimerTask() {

            @Override
            public void run() {
                mHandler.sendEmptyMessage(HIDE);
            }
        };
        secondTimer.schedule(secondTask, 2000);
    }

    /**
     * 取消半隐藏定时任务
     */
    public void cancelSecondTimerCount() {
        if (secondTimer != null) {
            secondTimer.cancel();
            secondTimer = null;
        }
        if (secondTask != null) {
            secondTask.cancel();
            secondTask = null;
        }

    }

    /**
     * 自定义菜单接口
     * 设置传给右侧菜单的点击监听
     */
    public void setOnMenuClick(onMenuClick onMenuClick) {
        this.mOnMenuClick = onMenuClick;
    }

}
