/*
 * A form that asks for a name of up to three characters for a new high score. On Save the name is
 * padded with spaces to exactly three characters, e.g. "AB" becomes "AB ", and is stored with the
 * score. The app then shows the updated table. If storing fails, the failure is rethrown as an
 * IllegalArgumentException and the table is not shown.
 */
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.TextField;

class HighScoreEditor extends Form implements CommandListener
{
    private final Rebounce app;
    private final Command submitCommand;
    private final int score;
    private final TextField nameField;

    HighScoreEditor(Rebounce app, Strings strings, int score)
    {
        super(strings.getString(Strings.HIGH_SCORES));

        this.app = app;
        this.score = score;

        // The maximum size of 3 keeps the name no longer than the padding loop expects.
        this.nameField = new TextField(strings.getString(Strings.NAME_LABEL), "", 3, TextField.ANY);
        append(this.nameField);

        this.submitCommand = new Command(strings.getString(Strings.SAVE),
                                         Command.ITEM, 1);

        addCommand(this.submitCommand);

        setCommandListener(this);
    }

    public void commandAction(Command c, Displayable d)
    {
        if (c == this.submitCommand)
        {
            String name = this.nameField.getString();

            int nameLength = name.length();

            // pad the name to three characters
            for (int i = nameLength; i < 3; i++)
                name = new StringBuffer().append(name).append(" ").toString();

            try
            {
                HighScores.insertNewHighScore(this.score, name);
            }
            catch (Exception e)
            {
                // Any storage error ends the command here, so showNewScores is reached only after
                // a successful insert.
                throw new IllegalArgumentException("HighScoreEditor InsertNewHighScore");
            }

            this.app.showNewScores();
        }
    }
}
