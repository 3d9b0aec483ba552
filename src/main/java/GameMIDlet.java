/*
 * Hosts the game canvas, and pausing forwards to its hideNotify. destroyApp clears the canvas's
 * running flags, waits one second, saves progress and stops the background music, printing a
 * message if the stop fails. exit runs destroyApp, then notifyDestroyed, through the stored
 * instance.
 */
import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

public class GameMIDlet  extends MIDlet {
    private static GameMIDlet instance;
    private AimeeGameCanvas engine= new AimeeGameCanvas(Display.getDisplay(this));

    public GameMIDlet() {
    	instance= this;
    }

    public void startApp() {
    }
    
    public void pauseApp() {
    	engine.hideNotify();
    }

    public void destroyApp(boolean unconditional) {
    	AimeeGameCanvas.gameActive = false;
    	AimeeGameCanvas.loadingFlag = true;
    	AimeeGameCanvas.playing = false;
    	try{
    		Thread.sleep(1000);
    	}catch(Exception e) {    		
    	}
    	AimeeGameCanvas.saveProgress();
    	try{
    		engine.bgmPlayer.stop();
    	}catch(Exception e) {
    		System.out.println("stopsound wrong");
    	}
    }
    static public void exit() {
    	instance.destroyApp(true);
    	instance.notifyDestroyed();
    	instance= null;
    }
}
