/*
 * Callback that reports through one flag whether a platform action completed.
 */
package com.qualera.cubicrun.platforms;

public interface CompletionListener {
    void onComplete(boolean completed);
}
