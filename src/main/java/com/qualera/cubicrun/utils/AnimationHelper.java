package com.qualera.cubicrun.utils;

import com.badlogic.gdx.math.Interpolation;

/*
 *
 * Used when fading is required to avoid duplication.
 *
 */

public class AnimationHelper {

    /**
     * Calculates a value that is applied to set Image transparency, etc. when appearing (animTimeIn) or vanishing (animTimeOut)
     * @param timeIn
     *      Time that object was on screen (in seconds) eg. elapsedTime
     * @param timeOut
     *      Time that object was off screen (in seconds), eg. elapsedTime - animationTimeOut
     * @param animTime
     *      Length of animation (in seconds)
     * @return
     *      Value to apply as alpha, scale, etc..
     */
    public static float applyFade(float timeIn, float timeOut, float animTime){
        //Larger value means Element fades later
        float fadeAmountIn  = Interpolation.pow4.apply( timeIn / animTime < 1 ? timeIn / animTime : 1 );
        // Both ratios are capped at 1, so the curve input stays within 0..1 once a full animation
        // length has passed.
        float fadeAmountOut = Interpolation.pow4.apply( timeOut / animTime < 1 ? timeOut / animTime: 1 );
        // The result is 1 only after the fade-in ends and before fade-out starts. For example,
        // timeIn 2, timeOut 0 and animTime 1 give 1*(1-0)=1.
        return fadeAmountIn*(1-fadeAmountOut);
    }

}
