/*
 * Paints a single line of text, centered in bold medium type, on a white canvas. When the text is
 * not empty, it also offers an OK command that switches the display back to the given return
 * screen. setText swaps the message and requests a repaint, so the same canvas can be reused for
 * changing status text. Whether the OK command exists is decided only once, at construction.
 */
package pelsaza;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

public class MessageCanvas extends Canvas implements CommandListener {
    /**
     * Size is captured once at creation, so the centering math in paint uses these values even if
     * the canvas is later resized.
     */
    private int screenWidth = getWidth();
    private int screenHeight = getHeight();
    private Font font = Font.getDefaultFont();
    String text;	
    Displayable returnScreen;

    public MessageCanvas(String text, Displayable returnScreen) {
        this.text = text;      
        this.returnScreen = returnScreen;
        
        try {
        	addOkCommand();
        }
        catch(Exception e) {
        	e.printStackTrace();
        }
    }
 
    /**
     * Handle OK  command case
     */
    public void commandAction(Command c, Displayable d) {
    	if (c.getCommandType() == Command.OK) {
    		Display.getDisplay(Sniper.instance).setCurrent(returnScreen);
    	}
    }

    /**
     * Add OK command & Listener to the Canvas
     * 
     * @throws Exception
     */
    private void addOkCommand() throws Exception {
        // An empty message gets neither a listener nor a command, so such a canvas offers no way
        // back, and a later setText does not add one.
        if (!text.equals("")) {
            setCommandListener(this);
            
            Command okCmd = new Command("OK", Command.OK, 1);
            addCommand(okCmd);
        }
    }

    /**
     * Paint text to Canvas.
     * 
     * @param g
     */
    protected void paint(Graphics g) {
        int face = font.getFace();
        // Keeps the default font's face but forces bold medium; the font is looked up again on
        // each paint.
        Font f = Font.getFont(face, Font.STYLE_BOLD, Font.SIZE_MEDIUM);
        
        g.setColor(255, 255, 255);
        g.fillRect(0, 0, screenWidth, screenHeight);
        g.setColor(0);
        g.setFont(f);

        // Centering example: a 240-wide screen and a 100-pixel string give x = 120 - 50 = 70; text
        // wider than the screen gives a negative x and is cut off on both sides.
        int x = (screenWidth / 2) - f.stringWidth(text) / 2;
        int y = (screenHeight / 2) - f.getHeight() / 2;

        g.drawString(text, x, y, Graphics.LEFT | Graphics.TOP);
    }

    /**
     * Set text to be displayed.
     * 
     * @param text
     */
    void setText(String text) {
        this.text = text;
        repaint();
    }
}
