// Stand-in for the outside key-converting canvas library, which no registry serves.
// It hands the Canvas callbacks on under the names MidpCanvas implements;
// key codes go on as the phone gives them.
package com.kimjunco.j2me;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;

public abstract class ConvKeyCanvas
extends Canvas
{
    protected abstract void keyPress_m(int keyCode);
    
    protected abstract void keyReleas_m(int keyCode);
    
    protected abstract void asdf(int x, int y);
    
    protected abstract void zxcv(int x, int y);
    
    protected abstract void qwer(int x, int y);
    
    public abstract void pai_m(Graphics g);
    
    protected void keyPressed(int keyCode)
    {
        keyPress_m(keyCode);
    }
    
    protected void keyReleased(int keyCode)
    {
        keyReleas_m(keyCode);
    }
    
    protected void pointerPressed(int x, int y)
    {
        asdf(x, y);
    }
    
    protected void pointerReleased(int x, int y)
    {
        zxcv(x, y);
    }
    
    protected void pointerDragged(int x, int y)
    {
        qwer(x, y);
    }
    
    protected void paint(Graphics g)
    {
        pai_m(g);
    }
    
    public void repai_m(int x, int y, int w, int h)
    {
        repaint(x, y, w, h);
    }
}
