/*
 * Fades a view in and out with two reusable AlphaAnimations while tracking whether it counts as
 * shown. A fade-in marks the view shown and visible as soon as it starts. A fade-out keeps the
 * view visible until it ends, then marks it hidden and invisible, so the fade itself can be seen.
 * The listeners do not set visibility directly; they send a message to a Handler, which applies it
 * on a later pass of the looper. Optional notices receive the start and end of each fade.
 */
package com.lanvonix.yangtuo.tools.ViewAlphaAnimation;

import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;

public class ViewAlphaAnimationManager {

    private View view;
    private Boolean isShow = true;

    private long showDuration = 500;
    private long hideDuration = 500;
    private AlphaAnimation showAnimation = new AlphaAnimation(0f, 1f);
    private AlphaAnimation hideAnimation=new AlphaAnimation(1f,0f);
    private AnimationStateNotification showNotice = null;
    private AnimationStateNotification hideNotice = null;
    private final static int hideViewFlag = 0;
    private final static int showViewFlag = 1;
    /**
     * The view's starting visibility is set from _isShow without animating.
     */
    public ViewAlphaAnimationManager(View _view, Boolean _isShow){
        init(_view,_isShow);
    }
    public ViewAlphaAnimationManager(View _view, Boolean _isShow, AnimationStateNotification _showNotice, AnimationStateNotification _hideNotice){
        showNotice=_showNotice;
        hideNotice=_hideNotice;
        init(_view,_isShow);
    }
    /**
     * Runs after the field initializers, so the listeners it attaches already exist even though
     * they are declared further down.
     */
    private void init(View _view, Boolean _isShow){
        isShow = _isShow;
        view = _view;
        // Sets the starting visibility directly so the view matches the state passed in before any
        // animation runs; the fades change only the animation's alpha.
        view.setVisibility(isShow?View.VISIBLE:View.INVISIBLE);
        showAnimation.setAnimationListener(showListener);
        hideAnimation.setAnimationListener(hideListener);
        showAnimation.setDuration(showDuration);
        hideAnimation.setDuration(hideDuration);
        // Fill-after keeps the end alpha once a fade finishes, so a hidden view stays transparent
        // and a shown one stays opaque.
        showAnimation.setFillAfter(true);
        hideAnimation.setFillAfter(true);
    }
    private Animation.AnimationListener showListener=new Animation.AnimationListener() {
        @Override
        public void onAnimationStart(Animation animation) {
            isShow = true;
            handler.sendEmptyMessage(showViewFlag);
            if(showNotice!=null){
                showNotice.AnimationStart();
            }
        }
        @Override
        public void onAnimationRepeat(Animation animation) {
        }
        @Override
        public void onAnimationEnd(Animation animation) {
            if(showNotice!=null){
                showNotice.AnimationEnd();
            }
        }
    };
    private Animation.AnimationListener hideListener=new Animation.AnimationListener() {
        @Override
        public void onAnimationStart(Animation animation) {
            if(hideNotice!=null){
                hideNotice.AnimationStart();
            }
        }
        @Override
        public void onAnimationRepeat(Animation animation) {
        }
        @Override
        public void onAnimationEnd(Animation animation) {
            isShow = false;
            handler.sendEmptyMessage(hideViewFlag);
            if(hideNotice!=null){
                hideNotice.AnimationEnd();
            }
        }
    };
    /**
     * Created with the constructing thread's Looper, so the manager must be built on a thread that
     * has one.
     */
    private Handler handler=new Handler(){
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (msg.what==showViewFlag)
                view.setVisibility(View.VISIBLE);
            else if (msg.what==hideViewFlag)
                view.setVisibility(View.INVISIBLE);
        }
    };
    /**
     * Updates the shared animation object, so the next show() uses the new length.
     */
    public void setShowDuration(long _duration){
        showDuration = _duration;
        showAnimation.setDuration(showDuration);
    }
    public void setHideDuration(long _duration){
        hideDuration = _duration;
        hideAnimation.setDuration(hideDuration);
    }
    /**
     * During a fade-out this still returns true until the fade ends; during a fade-in it is true
     * from the start.
     */
    public Boolean isShow(){
        return isShow;
    }
    /**
     * The fade-in always begins at alpha 0, whatever the view currently shows.
     */
    public void show(){
        view.startAnimation(showAnimation);
    }
    public void hide(){
        view.startAnimation(hideAnimation);
    }
}
