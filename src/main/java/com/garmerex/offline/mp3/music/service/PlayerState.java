package com.garmerex.offline.mp3.music.service;

/**
 * States of the media player, broadcast by MusicServiceLocal
 */
public enum PlayerState {
    IDLE, INITIALIZED, PREPARING, STARTED, PAUSED, STOPPED, COMPLETED, RELEASE, ERROR
}
