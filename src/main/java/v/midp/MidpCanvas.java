package v.midp;

import I.A;
import I.F;
import I.H;
import I.Q;

import java.io.InputStream;
import java.util.Enumeration;
import java.util.Hashtable;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.media.Manager;
import javax.microedition.media.Player;
import javax.microedition.midlet.MIDlet;
import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;

class MidpCanvas
extends Canvas
implements
F,
Runnable
{
    boolean     running;
    boolean     dirty = true;
    A           game;
    MIDlet      midlet;
    int         width;
    int         height;
    String      platform;         // Usually from System.getProperty(...)
    
    int         lastX;
    int         lastY;
    boolean     painted;
    
    Hashtable   players = new Hashtable();
    
    boolean     nokia;
    
    
    private final char keyChar(int keyCode)
    {
        if (keyCode < 0)
        {
            try
            {
                // I don't think the exception can occur here, but just in case I'll trap it.
                keyCode = getGameAction(keyCode);
            }
            catch(Exception ex)
            {
            }
            // If the game action still maps to a non-positive value,
            // then return some arbitrary nonzero code.
            // (We don't want it to be 0 because that means that no key is being pressed.)
            if (keyCode<=0)
                return '\u0006';
        }

        switch(keyCode)
        {
        case LEFT : return '\u0001';
        case RIGHT: return '\u0002';
        case UP   : return '\u0003';
        case DOWN : return '\u0004';
        case FIRE :
        case 13:    // key code 13 also counts as fire
            return '\u0005';
        }
        
        return (char)keyCode;
    }
    
    
    protected final void pointerPressed(int x, int y)
    {
        game.CI = 0;
        game.BI = 0;
        lastX = x;
        lastY = y;
        game.SI = x;
        game.AI = y;
        game.C('\u0005');
    }
    
    protected final void pointerReleased(int x, int y)
    {
        game.SI = 0;
        game.AI = 0;
        game.B('\u0005');
    }
    
    protected final void pointerDragged(int x, int y)
    {
        game.SI = x;
        game.AI = y;
        // Accumulate the drag distance since the last pointer position
        game.CI += x-lastX;
        game.BI += y-lastY;
        lastX = x;
        lastY = y;
    }
    
    protected final void hideNotify()
    {
        setPaused(true);
    }
    
    protected final void keyReleased(int keyCode)
    {
        game.B(keyChar(keyCode));
    }
    
    protected final void keyPressed(int keyCode)
    {
        char ch = keyChar(keyCode);
        
        if (ch!=0)
            game.C(ch);
    }
    
    public final void paint(Graphics g)
    {
        if (game==null)
            return;
        
        int []rgb = game.HI;
        
        if (nokia
        ||
        A.KI
        )
        {
            if (dirty==false)
            {
                if (rgb!=null)
                    g.drawRGB(
                        rgb, 
                        0, 
                        game.HZ, 
                        0, 
                        0, 
                        game.HZ, 
                        game.KZ, 
                        false);              

                painted = true;
            }
            else
            {
                if (nokia==false)
                    g.fillRect(
                        g.getClipX(), 
                        g.getClipY(), 
                        g.getClipWidth(), 
                        g.getClipHeight());  

                painted = true;
            }
            
            return;
        }
        
        if (platform.equals("j2me") || rgb==null )
        {
            g.fillRect(
                g.getClipX(), 
                g.getClipY(), 
                g.getClipWidth(), 
                g.getClipHeight());
        }
        
        if (rgb!=null)
        {
            int px = g.getClipX();
            int py = g.getClipY();
            int pw = g.getClipWidth();
            int ph = g.getClipHeight();
            
            int fw = game.e();
            int fx = py*fw+px;
            
            int ey = py+ph;
            boolean partialBottomLine = ey==game.j() && pw<fw;
            
            if (partialBottomLine)
                ey--;
            
            while(py<ey)
            {
                int max = 32; // Tweak this number
                
                int rows = ey-py;
                if (rows>max)
                    rows = max;
                g.drawRGB(rgb, fx, fw, px, py, pw, rows, false);
                fx += fw*rows;
                py += rows;
            }
            
            if (partialBottomLine)
                g.drawRGB(rgb, fx, 0, px, py, pw, 1, false);                
        }
        
        painted = true;
    }
    
    void setPaused(boolean p)
    {
        if(game!=null)
            game.GI = p;
    }
    
    void startGameThread()
    {
        setPaused(false);
        
        if(running)
            return;
        
        running = true;
        (new Thread(this)).start();
    }
    
    void stopGame()
    {
        if(running==false)
            return;
        
        game.NI=true;
        game.GI=false;             
    }
    
    protected final void showNotify()
    {
        startGameThread();
    }
    
    protected final void sizeChanged(int w, int h)
    {
        if(w!=width || h!=height)
        {
            width = w;
            height = h;
            dirty = true;
        }
    }

    public final void
    I(int milli)
    {
        if(milli>0)
        {
            try{Thread.sleep(milli);}catch(InterruptedException e){}
        }
        if(dirty)
            game.G(width, height);
    }
    
    
    public final void
    run()
    {
        if(game.ZI==null)
        {
            game.I(this);
            game.G(width, height);
        }
        
        game.M();
        game.NI=false;
        
        running = false;
        for(Enumeration e = players.elements(); e.hasMoreElements(); )
            ((Player)e.nextElement()).close();
        players.clear();
    }
    
    MidpCanvas(Vmidlet midlet, String classname)
    {
        this.platform = System.getProperty("microedition.platform");
        if(platform==null)
            platform ="";
                
        if(platform.equals("") || platform.equals("j2me"))
        {
            String model=System.getProperty("device.model");
            if(model!=null)
                platform = model;
        }
        nokia = platform.startsWith("Nokia");        
        
        this.midlet = midlet;
        
        if(platform.startsWith("SonyEricssonP9")==false)
            setFullScreenMode(true);
        
        width  = getWidth();
        height = getHeight();
        
        game = (A)Q.D(classname);
        
        A.KI = platform.startsWith("SonyEric");
        
        if(hasPointerEvents())
            H.Z = true;
    }
    
    public final void C()
    {
        if(dirty)
        {
            if(width!=game.HZ || height!=game.KZ)
            {
                game.G(width, height);
                return;
            }
            
            dirty = false;
        }
        
        if(nokia && width>=240)
        {
            // Repaint the bounding box of all dirty rectangles in one call
            int []ra = game.QI;
            int ri = game.RI;
            
            int minx = ra[0];
            int miny = ra[1];
            int maxx = ra[2];
            int maxy = ra[3];
            
            for(int i=4; i<ri; i+=4)
            {
                if(ra[i  ]< minx)   minx = ra[i  ];
                if(ra[i+1]< miny)   miny = ra[i+1];
                if(ra[i+2]> maxx)   maxx = ra[i+2];
                if(ra[i+3]> maxy)   maxy = ra[i+3];
            }
            
            painted = false;
            repaint(minx, miny, maxx-minx, maxy-miny);
        }
        else
        {
            painted = false;
            int []ra = game.QI;
            for(int i=0, ri= game.RI; i<ri; i+=4)
                repaint(
                    ra[i  ],
                    ra[i+1],
                    ra[i+2]-ra[i  ],
                    ra[i+3]-ra[i+1]);
        }
        
        for(int i=0; i<100; i++) // Timeout after 1 second
        {
            if(painted)
                break;
            I(10);
        }
    }
    
    public final boolean
    I(String name, boolean repeat)
    {
        try
        {
            Player player = (Player)players.get(name);
            
            if( player==null || player.getState()==Player.CLOSED)
            {
                player = Manager.createPlayer(
                I("/"+name+".wav")
                , "audio/x-wav");
                
                players.put(name, player);
            }
            
            if(player.getState() != Player.STARTED)
            {
                if(repeat)
                    player.setLoopCount(-1);
                player.start();
            }
        }
        catch(Throwable t)
        {
        }
        
        return true;
    }
    
    public final void
    I(int x, int y, int x2, int y2)
    {
        if(dirty)
        {
            if(width!=game.HZ || height!=game.KZ)
            {
                game.G(width, height);
                return;
            }
            
            dirty = false;
        }
        
        if(x2<=0 || y>=this.height || y2<=0)
            return;
        
        int w = x2-x;
        int h = y2-y;
        
        painted = false;
        repaint(x, y, w, h);
        
        for(int i=0; i<100; i++) // Timeout after 1 second
        {
            if(painted)
                break;
            I(10);
        }
    }
    
    public final int B()
    {
        return (int)System.currentTimeMillis();
    }
    
    public final boolean
    I( byte []src, int offset, int len, int w, int h, int dst[], int dstofs)
    {
        try
        {
            Image.createImage(src, offset, len).getRGB(dst, dstofs, w, 0, 0, w, h);
        }
        catch(Throwable t)
        {
            return false;
        }
        
        return true;
    }
    
    public final InputStream
    I(String resourcename)
    {
        return getClass().getResourceAsStream(resourcename);
    }
    
    // This gets the contents of recordstore name into p.
    // It returns true if it was successful. It assumes the contents was
    // saved with a byte array of the same size.
    public final boolean I(String name, byte[] p)
    {
        RecordStore rs = null;
        try
        {
            rs = RecordStore.openRecordStore(name, false);
            int ret = rs.getRecord(1, p, 0);
            
            return ret==p.length;
        }
        catch (RecordStoreException e)
        {
            return false;
        }
        finally
        {
            try{if(rs!=null) rs.closeRecordStore();}catch(RecordStoreException e){}
        }
    }
    
    public final boolean Z(String name, byte[] p)
    {
        RecordStore rs = null;
        try
        {
            rs = RecordStore.openRecordStore(name, true);
            if (rs.getNumRecords() == 0)
                rs.addRecord(p, 0, p.length);
            else rs.setRecord(1, p, 0, p.length);
            
            return true;
        }
        catch (RecordStoreException e)
        {
        }
        finally
        {
            try{if(rs!=null) rs.closeRecordStore();}catch(RecordStoreException e){}
        }
        
        return false;
    }

    public final void I()
    {
        stopGame();
        midlet.notifyDestroyed();
    }
    
    public final String Z()
    {
        return Integer.toString(B() & 0xFFFF);
    }
}
