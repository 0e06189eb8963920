/*
 * Callbacks ViewAlphaAnimationManager makes as a fade begins and ends.
 */
package com.lanvonix.yangtuo.tools.ViewAlphaAnimation;

public interface AnimationStateNotification {
    void AnimationStart();
    void AnimationEnd();
}
