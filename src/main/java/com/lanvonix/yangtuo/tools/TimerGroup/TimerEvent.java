/*
 * Callbacks TimerManager makes on each tick and when it stops.
 */
package com.lanvonix.yangtuo.tools.TimerGroup;

public interface TimerEvent {
    //定时回调
    void doAction(int _currentCount);
    //倒计时结束回调
    void atFinish();
}
