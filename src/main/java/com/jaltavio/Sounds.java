/*
 * Plays short sound effects through one shared SoundPool whose sample IDs are cached by resource
 * name. init must run before any other call, since it creates the pool and the map that loadSound,
 * isSoundLoaded and playSound read, and it preloads the two answer sounds.
 */
package com.jaltavio;

import android.content.Context;
import android.media.AudioManager;
import android.media.SoundPool;

import java.util.HashMap;

public class Sounds {
	private static Context context;
	private static SoundPool soundPool;
	private static AudioManager audioManager;
    public static Boolean soundsLoaded = false;
    private static HashMap<String, Integer> soundMap;


	public static void init(Context context){
		Sounds.context = context;
        // Allows up to 250 simultaneous streams on the music stream.
        soundPool = new SoundPool(250, AudioManager.STREAM_MUSIC, 0);
        soundMap = new HashMap<String, Integer>();
        audioManager = (AudioManager)Sounds.context.getSystemService(Context.AUDIO_SERVICE);
        loadSound("answer_correct");
        loadSound("answer_wrong");
	}

    private static int loadSound(final Context context, String sound) {
        int audio = context.getResources().getIdentifier(sound, "raw", context.getPackageName());
        return soundPool.load(context, audio, 1);
    }

    public static void loadSound(final String sound) {
        // A name is loaded once; later calls reuse the stored sample ID.
        if(!soundMap.containsKey(sound)) {
            soundMap.put(sound, loadSound(context, sound));
        }
    }

    /**
     * True once loading was requested; SoundPool loads asynchronously, so playback may still be
     * silent right after.
     */
    public static Boolean isSoundLoaded(final String sound) {
        return soundMap.containsKey(sound);
    }

	public static void playSound(final String sound){
		try {
            if(audioManager == null)
                audioManager = (AudioManager)context.getSystemService(Context.AUDIO_SERVICE);

			float curVolume = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
			float maxVolume = audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);

			// Scales by the music volume, e.g. current 6 of max 15 plays both channels at 0.4.
			float leftVolume = curVolume/maxVolume;
			float rightVolume = curVolume/maxVolume;
			int priority = 1;
			int no_loop = 0;
			float normal_playback_rate = 1f;

			// An unknown name returns null from the map and fails unboxing; the catch turns that,
			// like any other failure, into silence.
			soundPool.play(soundMap.get(sound), leftVolume, rightVolume, priority, no_loop, normal_playback_rate);
		}
		catch(Exception e){
			// not available play silently
		}
	}
}
