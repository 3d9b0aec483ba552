/*
 * Scrolls the static lines upward in white on a dark 176x176 canvas, then shows the next canvas.
 * The constructor starts a thread whose loop raises the text 3 pixels every 100 ms and repaints.
 * Once the last line is above mid-screen, paint sets state to -1 with a 2000 ms delay, while any
 * key sets state to 0 to stop at once.
 */
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

public class CreditsScreen extends Canvas implements Runnable {
	private Display display;
	private Canvas nextCanvas;
	public static String lines[];
	
	static int state;
	static int delay;
	static int screenWidth;
	static int screenHeight;
	static int centerX;
	static int centerY;
	static int scrollY;
	static int mode;

	public CreditsScreen(Display display, Canvas nextCanvas, int mode) {
		state= 1;
		screenWidth= 176;
		screenHeight= 176;
		centerX= screenWidth/2;
		centerY= screenHeight/2;
		scrollY=80;
		CreditsScreen.mode= mode;
		this.display = display;
		this.nextCanvas = nextCanvas;
		(new Thread(this)).start(); // start paint animation
	}
	
	protected void paint(Graphics g) {
		g.setColor(0,30,60);
		g.fillRect(0,0,screenWidth,screenHeight);
		Font f= g.getFont();
		int y=0, h= f.getHeight(), i, max;
		boolean disp;
		y= scrollY;

		for(i=0,max= lines.length; i<max; ++i)
		{
		    y += h;
		    // a leading space adds a line of spacing, two leading spaces half a screen
		    if (lines[i].startsWith(" "))
		    {
		        if (lines[i].startsWith("  "))
		        {
		            y += screenHeight >> 1;
		        }
		        else
		        {
		            y += h;
		        }
		    }
		    // A line is drawn only while y is above the bottom edge and no more than two line
		    // heights above the top.
		    disp= (y > -(h<<1)) & (y< screenHeight);
		    if(disp)
		    {
		    	g.setColor(0xffffff);
		    	g.drawString(lines[i], centerX, y, Graphics.TOP|Graphics.HCENTER);
		    }
		    if((i==max-1)&&(y<centerY))
		    {
		        state = -1;
		        delay = 2000;
		    }
		}
	}
	
	protected void keyPressed (int keyCode ) {
		state= 0;
	}
	
	public void run() {
		delay= 0;
		while(state>0) {
		   	scrollY-=3;
			repaint();
			serviceRepaints();
			try {
				Thread.sleep(100);
			} catch (Exception e) {
			}
		}
		// Only the end-of-text case sets a delay, so a key press before the end skips the pause.
		if(delay>0) try {
			Thread.sleep(delay);
		} catch (Exception e) {
		}
		state=0;
		if(mode==0) display.setCurrent(nextCanvas);
		else {
			display.setCurrent(nextCanvas);
		}
	}
}
