package com.qualera.cubicrun.utils;

import com.badlogic.gdx.InputAdapter;

/**
 * The game screen's input handler. The game screen polls the touch state itself, so this handles
 * nothing.
 */
public class InputHandlerGameScreen extends InputAdapter {
}
