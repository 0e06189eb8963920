/*
 * Repeating countdown on a Handler, which ties it to the Looper of the thread that constructs it.
 * start posts the first tick one interval later and ignores calls while running. Each tick adds
 * one to the count, reports it, then stops at maxCount or schedules the next tick. stop cancels
 * any pending tick, resets the count and calls atFinish, whether the limit was reached or it was
 * called directly. With interval 1000 and maxCount 3, doAction gets 1, 2 and 3 a second apart,
 * then atFinish runs.
 */
package com.lanvonix.yangtuo.tools.TimerGroup;

import android.os.Handler;

public class TimerManager {
    private Boolean isRun = false;
    private int timeInterval = 1000;
    private int currentCount = 0;
    private int maxCount = -1;
    private Handler handler = new Handler();
    private TimerEvent timerEvent = null;
    public TimerManager(int _timeInterval,int _maxCount,TimerEvent _timerEvent) {
        timeInterval = _timeInterval;
        maxCount = _maxCount;
        timerEvent = _timerEvent;
    }
    public void start(){
        if(isRun==false){
            handler.postDelayed(runnable, timeInterval);
            isRun = true;
        }
    }
    public void stop(){
        handler.removeCallbacks(runnable);
        isRun = false;
        currentCount = 0;
        if(timerEvent!=null){
            timerEvent.atFinish();
        }
    }
    public boolean isRunning(){
        return isRun;
    }
    Runnable runnable=new Runnable() {
        @Override
        public void run() {
            currentCount = currentCount+1;
            if(timerEvent!=null){
                timerEvent.doAction(currentCount);
            }
            // The first tick reports 1, so a maxCount of zero or below, like the default -1, never
            // matches and ticks go on until stop is called.
            if (currentCount==maxCount){
                stop();
            }else{
                handler.postDelayed(this, timeInterval);
            }
        }
    };
}
