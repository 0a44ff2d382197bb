/*
 * Wraps one MMAPI Player per sound resource. The constructor loads and prefetches it at once. play
 * starts a new thread with a SoundReloadTask on each call. reload releases the current player
 * through unload and then loads a fresh one from the stored file name, volume and loop count.
 * countSimultaneousPlayers is a separate probe that opens copies of a WAV resource and then
 * releases them.
 */
package com.taltavik.platform;

import javax.microedition.media.Manager;
import javax.microedition.media.Player;
import javax.microedition.media.control.VolumeControl;

public class SoundPlayer {
	private int volume = 100;
	private String fileName;
	private int loopCount;
	public boolean loaded;
	public Player player;

	public static int countSimultaneousPlayers(String fileName) {
		int instances = 0;
        // The array size caps the probe at 20 players. The result counts the players that got
        // through realize and prefetch, so it is 5 if the sixth attempt throws with a message
        // containing "maximum".
        Player [] players = new Player[20]; // limit max instances
    	for (int i=0; i<players.length; i++) {
    		try {
    		    players[i] = Manager.createPlayer(SoundPlayer.class.getResourceAsStream(fileName), "audio/x-wav");
    		    players[i].realize();
    		    players[i].prefetch();
    		    instances++; // increment number of instances
    		}
    		catch (Exception e) {
    			// Any other failure skips only that slot, and the loop goes on to the next one.
    			if (e.toString().toLowerCase().indexOf("maximum") != -1) { // limit reached, exit loop
    				break;
    			}
    		}
    	}
    	// release all players
    	for(int i=0; i<players.length; i++) {
    		// Slots whose creation threw stay null and are skipped. A player that was created but
    		// then failed in realize or prefetch is still released here.
    		if (players[i] == null) continue;
    		players[i].deallocate();
    		players[i].close();
    		players[i] = null;
    	}

    	return instances;
	}

	public SoundPlayer(String fileName, int loopCount) {
		this.fileName = fileName;
		// The stored loop count is 1 whatever loopCount is passed, and reload reuses that stored
		// value.
		this.loopCount = 1;
		this.loaded = false;
		loadSound(volume, fileName, this.loopCount);
	}

	private boolean loadSound(int volume, String fileName, int loopCount) {
		String mimeType = "";
		String mediaFormat = "";
		try {
			// A WAV name is used as given. For any other name, the first supported type among WMA,
			// M4A and AAC decides which extension is appended to the name.
			if (fileName.endsWith("wav")) {
				mimeType = "audio/x-wav";
			} else if (isContentTypeSupported("audio/x-ms-wma")) {
				mimeType = "audio/x-ms-wma";
				mediaFormat = ".wma";
			} else if (isContentTypeSupported("audio/m4a")) {
				mimeType = "audio/m4a";
				mediaFormat = ".aac";
			} else if (isContentTypeSupported("audio/aac")) {
				mimeType = "audio/aac";
				mediaFormat = ".aac";
			} else {
				// No supported file formats
				return false;
			}

			String resource = fileName + mediaFormat;
			player = Manager.createPlayer(SoundPlayer.class.getResourceAsStream(resource), mimeType);
			player.setLoopCount(loopCount);
			player.realize();
			// Controls can only be fetched from a realized player, so this step comes after
			// realize and before prefetch.
			VolumeControl vc = (VolumeControl) player.getControl("VolumeControl");
			if (vc != null) {
				vc.setLevel(volume);
			}
			player.prefetch();
		} catch (Exception ex) {
			System.out.println("errorSoundLoad->Sound:" + ex);
			return false;
		}

		return true;
	}

	public final boolean unload() {
		try {
			if (player != null) {
				// A started player is stopped before its resources are released. Any exception
				// returns false, and player may still be set in that case.
				if (player.getState() == Player.STARTED)
					player.stop();

				player.deallocate();
				player.close();
				player = null;
				System.gc();
			}
		} catch (Exception ex) {
			System.out.println("errorSoundUnload->Sound:" + ex);
			return false;
		}

		return true;
	}

	public final void play() {
			Thread thread = new Thread(new SoundReloadTask(this));
			thread.start();
	}

	/**
	 * Compares trimmed strings without regard to case against every content type the Manager
	 * reports across all protocols.
	 */
	private static boolean isContentTypeSupported(String str) {
		String supportedTypes[] = Manager.getSupportedContentTypes(null);
		for (int i = 0; i < supportedTypes.length; i++) {
			if (str.trim().equalsIgnoreCase(supportedTypes[i].trim())) {
				return true;
			}
		}
		return false;
	}

	static void reload(SoundPlayer soundPlayer) {
		soundPlayer.unload();
		soundPlayer.loadSound(soundPlayer.volume, soundPlayer.fileName, soundPlayer.loopCount);
	}
}
