package com.qualera.cubicrun.utils;

import com.badlogic.gdx.InputAdapter;

/**
 * Hands touch downs to its listener, for the taps a screen takes behind its stage.
 */
public class InputHandler extends InputAdapter {

    OnTouchListener onTouchListener;

    public interface OnTouchListener {
        boolean onTouch(int screenX, int screenY, int pointer, int button);
    }

    public void setOnTouchListener(OnTouchListener onTouchListener) {
        this.onTouchListener = onTouchListener;
    }

    /**
     * Returns the listener's answer, so a consumed touch goes no further. Without a listener the
     * touch is passed on.
     */
    @Override
    public boolean touchDown(int screenX, int screenY, int pointer, int button) {
        return onTouchListener != null && onTouchListener.onTouch(screenX, screenY, pointer, button);
    }
}
