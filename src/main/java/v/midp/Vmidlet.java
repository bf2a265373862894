/*
 * Runs the game on one MidpCanvas built with class name "I.A"; pause and resume set the canvas's
 * paused flag, and destroy stops the game.
 */
package v.midp;

import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

public class Vmidlet
extends MIDlet
{
    MidpCanvas  canvas;
    
    protected void startApp()
    {
        // Built only on first start, so a resume keeps the running game.
        if(canvas==null)
        {
            canvas = new MidpCanvas(this, "I.A");
            Display.getDisplay(this).setCurrent(canvas);
        }
        
        // The canvas stays current after pauseApp, so no showNotify comes
        canvas.setPaused(false);
    }
    
    protected void pauseApp()
    {
        canvas.setPaused(true);
    }
    
    protected void destroyApp(boolean unconditional)
    {
        canvas.stopGame();
    }
}
