/*
 * Holds the application's visible text in an array indexed by short ids. Each id is handed out in
 * declaration order from a counter, so COUNT equals the number of ids and sets the array size. The
 * array is filled when an instance is created. getString returns the entry for an id and rejects
 * any id outside the array. The help text takes key names from the device's canvas at load time.
 */
import javax.microedition.lcdui.Canvas;

class Strings {
  /**
   * Must come before the ids, because static initializers run from top to bottom; each next++
   * hands out 0, 1, 2 and so on, so ABOUT is 0 and HELP_TEXT is 27.
   */
  private static short next = 0;
  static final short ABOUT = next++;
  static final short BACK = next++;
  static final short CONTINUE = next++;
  static final short EDIT = next++;
  static final short EXIT = next++;
  static final short SAVE = next++;
  static final short INSTRUCTIONS = next++;
  static final short NEW_GAME = next++;
  static final short HIGH_SCORES = next++;
  static final short LOADING = next++;
  static final short OFF = next++;
  static final short ON = next++;
  static final short SETTINGS = next++;
  static final short SOUND = next++;
  static final short TIME = next++;
  static final short TIME_30_SECS = next++;
  static final short TIME_60_SECS = next++;
  static final short TIME_UNLIMITED = next++;
  static final short VERSION = next++;
  static final short VIBRATION = next++;
  static final short AUTO_FIRE = next++;
  static final short NAME_LABEL = next++;
  static final short GAME_OVER = next++;
  static final short SCORE_LABEL = next++;
  static final short PRESS_SOFTKEY_HINT = next++;
  static final short USE_SOFTKEY_TO_QUIT = next++;
  static final short PRESS_SOFTKEY = next++;
  static final short HELP_TEXT = next++;

  /**
   * Read after the last increment, so it is 28, one past HELP_TEXT.
   */
  static final short COUNT = next;
  private static Strings instance = null;

  /**
   * The array of strings of the application, indexed by id.
   */
  private String[] strings = loadStrings();

  /**
   * The strings array is filled by its field initializer, which runs before this constructor body.
   */
  Strings(String locale, String encoding) {
  }

  /**
   * Creates the array of strings that is used throughout the application.
   */
  private String[] loadStrings() {
    // Each id from ABOUT to HELP_TEXT gets a value below; a new id without an entry here would
    // make getString return null.
    String[] s = new String[COUNT];
    s[ABOUT] = "About";
    s[BACK] = "Back";
    s[CONTINUE] = "Continue";
    s[EDIT] = "Edit";
    s[EXIT] = "Exit";
    s[SAVE] = "Save";
    s[INSTRUCTIONS] = "Instructions";
    s[LOADING] = "Loading...";
    s[NEW_GAME] = "New game";
    s[HIGH_SCORES] = "High Scores";
    s[OFF] = "off";
    s[ON] = "on";
    s[SETTINGS] = "Settings";
    s[SOUND] = "Sound";
    s[TIME] = "Time";
    s[TIME_30_SECS] = "30 secs";
    s[TIME_60_SECS] = "60 secs";
    s[TIME_UNLIMITED] = "Unlimited";
    s[VERSION] = "Version";
    s[VIBRATION] = "Vibration";
    s[AUTO_FIRE] = "AutoFire";
    s[NAME_LABEL] = "Name :";
    s[GAME_OVER] = "Game Over";
    s[SCORE_LABEL] = "Score: ";
    s[PRESS_SOFTKEY_HINT] = "Press a SoftKey";
    s[PRESS_SOFTKEY] = "Press Softkey";
    s[USE_SOFTKEY_TO_QUIT] = "Use softkey to quit";

    // A canvas is created only to ask the device for the key codes and key names of the game
    // actions, which can differ between phones.
    Canvas c = new PlainCanvas("");
    String upKey = c.getKeyName(c.getKeyCode(Canvas.UP));
    String downKey = c.getKeyName(c.getKeyCode(Canvas.DOWN));
    String leftKey = c.getKeyName(c.getKeyCode(Canvas.LEFT));
    String rightKey = c.getKeyName(c.getKeyCode(Canvas.RIGHT));
    String fireKey = c.getKeyName(c.getKeyCode(Canvas.FIRE));
    // Reads s[CONTINUE], so that entry must be set before this line.
    s[HELP_TEXT] = "The objective of the game: \n" +
    "\n" +
    "Clear the level or make a goal within the given time of 30 seconds.\n" +
    "Use Bonuses to make the job a little bit easier \n" +
    "\n" +
    "Bonuses:\n" +
    "\n" +
    "RED:    Smaller Bat\n" +
    "BLUE:   Larger Bat\n" +
    "PURPLE: Multi Ball\n" +
    "YELLOW: Super Ball\n" +
    "GREEN:  Sticky Bat\n" +
    "GRAY:   Gun\n" +
        "\n" +
            "The default keys to use for the up, down, left, right and fire game actions are: " +
            upKey + ", " + downKey + ", " + leftKey + ", " + rightKey + ", and " +
            fireKey + " respectively. This can vary in different phone models.\n" +
        "\n" +
        "In the game screen, pressing an appropriate softkey causes " +
        "the game to pause. Use '" + s[CONTINUE] + "' to return to the game in progress. " +
        "Game play will resume when you press a non-softkey.\n" +
        "\n";

    return s;
  }

  /**
   * Returns the string associated with the specified id.
   *
   * @param i
   *            the id of the string that is being requested
   * @return the string that was associated with the id.
   */
  String getString(int i) {
    // For example, an id of 28 or -1 throws IllegalArgumentException, and the message gives both
    // the id and the array length.
    if (i < 0 || i >= strings.length)
      throw new IllegalArgumentException("id=" + i
              + " is out of bounds. max=" + strings.length);
    return strings[i];
  }
}
