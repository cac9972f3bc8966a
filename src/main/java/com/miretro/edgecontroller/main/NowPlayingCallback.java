package com.miretro.edgecontroller.main;

/*
 * Callback interface so that the MiniPlayerFragment can communicate with its host activity.
 */
public interface NowPlayingCallback {
	/**
	 * Opens the full Now Playing screen when the mini player is tapped.
	 */
	void launchNowPlaying();
	void launchNowPlayingQueue();
}
