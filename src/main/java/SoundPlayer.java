/*
 * Plays short tone sequences through the Nokia Sound API and stops vibration, overriding the
 * silent SoundBase defaults. The constructor builds one Sound per tone table and leaves the player
 * stopped, so nothing sounds until resumeAll is called. playLose, playGoal and playAlert all go
 * through playSound, which tracks one current Sound and its priority. A request starts at once
 * when nothing is playing, and replaces a playing sound only if its priority is strictly higher.
 * stopAll halts the current sound and vibration and sets the stopped flag again.
 */
import com.nokia.mid.sound.Sound;
import com.nokia.mid.ui.DeviceControl;

class SoundPlayer extends SoundBase {
    /**
     * Set by the constructor and stopAll, cleared by resumeAll; volatile so playSound sees a write
     * made on another thread.
     */
    private volatile boolean stopped;

    /**
     * The Sound last started by playSound; its state decides whether a new request must win on
     * priority, and stopAll stops it.
     */
    private Sound currentSound = null;
    private Sound introSound = null;
    private Sound hitSound = null;
    private Sound loseSound = null;
    private Sound alertSound = null;
    private Sound goalSound = null;

    /**
     * Priority of currentSound, compared against each new request while that sound is still
     * playing.
     */
    private volatile int currentPriority;

    /**
     * Alert and goal share priority 4, so neither cuts the other off, while either one interrupts
     * the lose sound at 2.
     */
    private static final int PRIORITY_ALERT = 4;
    private static final int PRIORITY_SIGNAL = 4;
    private static final int PRIORITY_LOSE = 2;
    /**
     * The song byte for 'intro' song.
     */
    private final static byte[] introTone = new byte[]{
            2, 74, 58,
            (byte) 0x80, 0x40, 0x00,
            (byte) 0xf3, 0x48, 0x22, (byte) 0xc3,
            0x4c, 0x35, 2, (byte) 0xac,
            0x22, (byte) 0xc0, (byte) 0x00
    };
    /**
     * The song byte for 'hit' song.
     */
    private final static byte[] hitTone = new byte[]{
            2, 74, 58,
            (byte) 0x80, 0x40, 0x00,
            (byte) 0xf1, 0x8, 0x2d, 2,
            (byte) 0xb0, (byte) 0x88, 0x41, 0x36,
            0x00, (byte) 0x00
    };
    /**
     * The song byte for 'lose' song.
     */
    private final static byte[] loseTone = new byte[]
            {
                    2, 74, 58,
                    (byte) 0x80, 0x40, 0x00,
                    (byte) 0x71, (byte) 0xc5, (byte) 0xa8, 0x46,
                    (byte) 0x80, (byte) 0x00

            };
    /**
     * The song byte for 'goal' song.
     */
    private final static byte[] longTone = new byte[]
            {
                    2, 74, 58,
                    (byte) 0x80, 0x40,
                    (byte) 0x4, 0x11, (byte) 0xe8, 0x2c,
                    (byte) 0xd3, 0x10, 0x2c, (byte) 0xc2,
                    0x6c, 0x2c, (byte) 0xc3, 0xc,
                    0x34, (byte) 0xc2, (byte) 0xcc, 0x2a,
                    (byte) 0xd2, (byte) 0xd0, 0x2a, (byte) 0xc2,
                    0x6c, 0x22, (byte) 0xd2, 0x70,
                    0x2a, (byte) 0xc2, (byte) 0x0c, 0x2c,
                    (byte) 0xd3, 0x10, 0x2c, (byte) 0xc2,
                    0x6c, 0x2c, (byte) 0xc3, 0xc,
                    0x34, (byte) 0xc2, (byte) 0xcc, 0x2a,
                    (byte) 0xc3, 0x4c, 0x30, (byte) 0xc3,
                    (byte) 0x8c, 0x34, (byte) 0x83, 0x4c,
                    0x00
            };
    /**
     * A 'fire' song byte.
     */
    private final static byte[] alertTone = new byte[]
            {
                    2, 74, 58,
                    (byte) 0x80, 0x40,
                    (byte) 0x1, (byte) 0xd2, (byte) 0x84, 0x60,
                    0x4e, 0x5, 0x60, 0x46,
                    0x4, (byte) 0xe0, 0x56, 0x4,
                    0x60, 0x4e, 0x5, 0x60,
                    0x5a, 0x6, 0x20, 0x6a,
                    0x7, 0x20, 0x0
            };


    /**
     * Each Sound is built from its tone table, initialised again with the same table, then given a
     * gain of 128.
     */
    private void loadSounds() {
        introSound = new Sound(introTone, Sound.FORMAT_TONE);
        introSound.init(introTone, Sound.FORMAT_TONE);
        introSound.setGain(128);

        hitSound = new Sound(hitTone, Sound.FORMAT_TONE);
        hitSound.init(hitTone, Sound.FORMAT_TONE);
        hitSound.setGain(128);

        loseSound = new Sound(loseTone, Sound.FORMAT_TONE);
        loseSound.init(loseTone, Sound.FORMAT_TONE);
        loseSound.setGain(128);

        alertSound = new Sound(alertTone, Sound.FORMAT_TONE);
        alertSound.init(alertTone, Sound.FORMAT_TONE);
        alertSound.setGain(128);

        goalSound = new Sound(longTone, Sound.FORMAT_TONE);
        goalSound.init(longTone, Sound.FORMAT_TONE);
        goalSound.setGain(128);
    }

    /**
     * Loads all sounds.
     */
    SoundPlayer() {
        // Starting stopped means every play call is ignored until resumeAll clears the flag.
        stopped = true;
        currentPriority = 0;
        loadSounds();
    }

    boolean isSoundOn() {
        return true;
    }

    boolean isVibraOn() {
        return true;
    }

    /**
     * Writes take the object's lock, while playSound reads the volatile field without it.
     */
    private synchronized void setStopped(boolean value) {
        stopped = value;
    }

    void stopAll() {
        setStopped(true);
        // Stops only the tracked sound, if one was ever started, and then the vibration.
        if (currentSound != null) currentSound.stop();
        DeviceControl.stopVibra();
    }

    void resumeAll() {
        setStopped(false);
    }

    private void playSound(Sound s, int priority) {
        // A sound plays only when the player is not stopped, sound is on and the Sound setting is
        // enabled. Otherwise the call does nothing.
        if (!stopped) {
            if (isSoundOn() && (Settings.isSoundEnabled())) {
                try {
                    if (currentSound != null && currentSound.getState() == Sound.SOUND_PLAYING) {
                        // a playing sound is only interrupted by one of higher priority
                        if (priority > currentPriority) {
                            currentSound.stop();
                            currentSound = s;
                            currentSound.play(1);
                            currentPriority = priority;
                        }
                    } else {
                        // Nothing is playing, so any priority may start; for example, lose at 2
                        // starts even if the last sound was an alert at 4 that has since ended.
                        currentSound = s;
                        currentSound.play(1);
                        currentPriority = priority;
                    }

                } catch (Exception e)
                {
                    // Dropping the priority to 0 keeps a failed start from blocking later requests
                    // with a stale higher value.
                    currentPriority = 0;
                }
            }
        }
    }

    void playLose() {
        playSound(loseSound, PRIORITY_LOSE);
    }

    /**
     * The flag does not change anything here; every goal plays the same sound at the same
     * priority.
     */
    void playGoal(boolean level) {
        playSound(goalSound, PRIORITY_SIGNAL);
    }

    void playAlert() {
        playSound(alertSound, PRIORITY_ALERT);
    }
}
