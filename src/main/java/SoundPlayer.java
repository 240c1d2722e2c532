import com.nokia.mid.sound.Sound;
import com.nokia.mid.ui.DeviceControl;

public class SoundPlayer {

    public Sound[] sounds; // An array of Sound objects

    // Constructor: allocates the sound slots
    public SoundPlayer(int sampleCount) {
        // With 0 the array stays null, and every other method then throws.
        if (sampleCount != 0) {
            sounds = new Sound[sampleCount];
        }
    }

    /**
     * Loads a sound into the specified slot.
     * @param id Slot index.
     * @param hexData Hexadecimal string data of the sound.
     * @throws Exception if the hex data is invalid.
     */
    public void loadSound(int id, String hexData) throws Exception {
        byte[] soundData = decodeHex(hexData);
        sounds[id] = new Sound(soundData, Sound.FORMAT_TONE);
        sounds[id].setGain(180);
    }

    /**
     * Converts a hexadecimal string into a byte array.
     * @param hexString The hex string to convert.
     * @return A byte array representing the hex string.
     * @throws Exception if the string length is odd or contains invalid characters.
     */
    public static byte[] decodeHex(String hexString) throws Exception {
        if (hexString.length() % 2 != 0) {
            throw new Exception("Must be an even number of hex digits");
        }

        byte[] byteArray = new byte[hexString.length() / 2];
        for (int i = 0; i < byteArray.length; i++) {
            String byteText = hexString.substring(i * 2, i * 2 + 2);
            // parseInt accepts a leading minus, so "-1" would otherwise pass as a byte.
            if (byteText.charAt(0) == '-') {
                throw new Exception("Invalid hex digit: -");
            }
            try {
                // Values 0x80 to 0xFF wrap to negative bytes, so "FF" gives -1.
                byteArray[i] = (byte)Integer.parseInt(byteText, 16);
            } catch (NumberFormatException nfe) {
                throw new Exception("invalid hex digits: " + byteText);
            }
        }
        return byteArray;
    }

    /**
     * Stops all playing sounds.
     */
    public void stopAll() {
        Sound sound;
        for (int s = 0; s < sounds.length; s++) {
            sound = sounds[s];
            if (sound != null) {
                sound.stop();
            }
        }
    }

    /**
     * Plays the specified sound.
     * @param sound The Sound object to play.
     */
    public void playSound(Sound sound) {
        if (sound == null)
            return;

        // A sound that is already playing is not restarted. play(1) plays it once.
        if (sound.getState() != Sound.SOUND_PLAYING)
            sound.play(1);
    }

    /**
     * Plays the sound at the given slot and stops all others.
     * @param slot The sound slot to play.
     */
    public void playOnly(int slot) {
        stopAll();
        // A slot beyond the array just silences everything, but a negative slot throws.
        if (slot >= sounds.length)
            return;
        playSound(sounds[slot]);
    }

    /**
     * Checks if the specified sound is not playing.
     * @param slot Sound slot index.
     * @return true if the sound is not playing.
     */
    public boolean isNotPlaying(int slot) {
        return sounds[slot].getState() != Sound.SOUND_PLAYING;
    }

    /**
     * Triggers device vibration.
     * @param vibrateTime Vibration duration.
     */
    public void vibrate(int vibrateTime) {
        // Errors are ignored so that devices without vibration keep running.
        try {
            DeviceControl.startVibra(100, vibrateTime);
        } catch (Exception e) {}
    }
}
