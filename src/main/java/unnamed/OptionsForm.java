/*
 * Gives forms Ok and Cancel commands and listens to its own commands: Cancel returns to the
 * previous screen and Ok calls the subclass's onOk. The commands are only added when a previous
 * screen is given.
 */
package unnamed;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;

public abstract class OptionsForm extends Form implements CommandListener {

    public Command okCommand, cancelCommand;
    public Display display;
    public Displayable previous;

    public OptionsForm(Display display, Displayable previous) {
        super("mWebPlayer");

        this.cancelCommand = new Command("Cancel", Command.CANCEL, 5);
        this.okCommand     = new Command("Ok", Command.OK, 0);

        this.previous = previous;
        this.display = display;
        setCommandListener(this);

        // With no previous screen neither command is added, and goBack would have nowhere to go
        // anyway.
        if (previous != null) {
            addCommand(okCommand);
            addCommand(cancelCommand);
        }
    }

    public void setTitle(String title) {
        super.setTitle(title);
    }

    public final void goBack() {
        if (previous != null) {
            display.setCurrent(previous);
        }
    }

    public abstract void onOk();

    /**
     * Commands are matched by identity with the two fields; any other command is ignored.
     */
    public void commandAction(Command command, Displayable displayable) {
        if (command == cancelCommand) {
            goBack();
        }

        if (command == okCommand) {
            onOk();
        }
    }

}
