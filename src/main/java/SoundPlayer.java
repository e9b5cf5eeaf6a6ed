/*
 * Plays short clips through the MIDP media API. loadPlayer fills a slot. play starts a slot after
 * stopping whichever slot played last. setVolume pushes one level to every loaded player and to
 * later loads. closeAll stops the current clip and releases every slot.
 */
import java.io.InputStream;

import javax.microedition.media.Manager;
import javax.microedition.media.Player;
import javax.microedition.media.control.VolumeControl;

/**
 * A fixed number of player slots over javax.microedition.media. Each slot holds one clip; the
 * slot last started is the current one, which stopCurrent stops.
 */
class SoundPlayer {
	private Player[] players;
	private int current = -1;
	private int volume = 100;

	SoundPlayer(int slots) {
		players = new Player[slots];
	}

	/**
	 * Replaces the clip in slot with the resource, realized and prefetched at the current volume.
	 */
	void loadPlayer(int slot, String resource, String type) throws Exception {
		// Closing first releases any Player already in the slot, so reloading a slot never leaves
		// the old one open.
		close(slot);
		InputStream is = getClass().getResourceAsStream(resource);
		Player p = Manager.createPlayer(is, type);
		p.realize();
		p.prefetch();
		players[slot] = p;
		applyVolume(p);
	}

	void play(int slot) throws Exception {
		// Stopping first keeps one clip sounding at a time. Playing the slot that is already
		// current stops it before starting it again.
		stopCurrent();
		players[slot].start();
		current = slot;
	}

	/**
	 * level is 0 to 100; it applies to the clips loaded now and later.
	 */
	void setVolume(int level) {
		volume = level;
		for (int i = 0; i < players.length; i++) {
			if (players[i] != null) applyVolume(players[i]);
		}
	}

	void stopCurrent() {
		// There is nothing to stop when no slot has played since the last stop, or when the
		// current slot has since been closed. A failing stop is ignored and current is cleared
		// either way.
		if (current < 0 || players[current] == null) return;
		try {
			players[current].stop();
		} catch (Exception e) {
		}
		current = -1;
	}

	void closeAll() {
		stopCurrent();
		for (int i = 0; i < players.length; i++) close(i);
	}

	private void close(int slot) {
		if (players[slot] != null) {
			players[slot].close();
			players[slot] = null;
		}
	}

	private void applyVolume(Player p) {
		VolumeControl vc = (VolumeControl) p.getControl("VolumeControl");
		if (vc != null) vc.setLevel(volume);
	}
}
