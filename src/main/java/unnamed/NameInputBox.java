/*
 * Text box that collects a player name of up to six characters. OK stores the text, or a fixed
 * default name when it is empty, on the current mode's playerName, sets both Task name flags and
 * returns to the main screen. Cancel only clears the text and leaves the box shown.
 */
package unnamed;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.TextBox;
import javax.microedition.lcdui.TextField;

public class NameInputBox extends TextBox implements CommandListener{
	public Command cancelCommand = null,
            	   okCommand = null;
	
	public Display d = null;
	public String s = "";
	public NameInputBox(String title){
		super(title, "", 6, TextField.ANY);
		cancelCommand = new Command("取消", Command.CANCEL, 1);
    	okCommand = new Command("確定", Command.OK, 1);
    	
    	addCommand(cancelCommand);
    	addCommand(okCommand);
    	setCommandListener(this);
	}

	public void commandAction(Command c, Displayable d) {
		if(c == okCommand){
			// An empty entry still completes the step, with the default name stored in its place.
			if(this.getString().equals("")){
				NyanSpace.instance.getScreenManager().mode.playerName = "使用者";
			}else{
				NyanSpace.instance.getScreenManager().mode.playerName = this.getString();
			}
			Task.playerNameSet = true;
			Task.playerNameUpdated = true;
			NyanSpace.instance.showMainScreen();
		}
		else if(c == cancelCommand){
			this.setString("");
		}
	}
}
