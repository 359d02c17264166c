/*
 * Stand-in for Nokia's UI API (com.nokia.mid.sound.Sound), for running on MicroEmulator.
 * The phone's tone player is a device: this one takes the tune and makes no sound.
 */
package com.nokia.mid.sound;

public class Sound {

    public Sound(byte[] data, int type) {
    }

    public void play(int loops) {
    }

    public void stop() {
    }
}
