/**
 * Silent defaults: sound and vibration report off, and every stop, resume and play call does
 * nothing.
 */
class SoundBase {
    /**
     * Returns true if the sound is on, false otherwise.
     */
    boolean isSoundOn() {
        return false;
    }

    /**
     * Returns true if the vibration mode is on, false otherwise.
     */
    boolean isVibraOn() {
        return false;
    }

    void stopAll() {
    }

    void resumeAll() {
    }

    void playLose() {
    }

    void playGoal(boolean local) {
    }

    void playAlert() {
    }
}
