package v.midp;

import static org.junit.Assert.*;

import I.A;
import I.H;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.Image;
import javax.microedition.midlet.MIDlet;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.microemu.DisplayAccess;
import org.microemu.MIDletAccess;
import org.microemu.MIDletBridge;
import org.microemu.app.Headless;
import org.microemu.device.Device;
import org.microemu.device.DeviceDisplay;
import org.microemu.device.DeviceFactory;

// Each test starts the MIDlet in a headless MicroEmulator of its own
public class VmidletTest
{
    long            started = System.currentTimeMillis();
    MIDlet          midlet;
    MidpCanvas      canvas;
    A               game;
    DisplayAccess   phone;
    
    abstract class Until
    {
        abstract boolean holds();
        
        Until()
        {
            long end = System.currentTimeMillis()+5000;
            while(holds()==false)
            {
                assertTrue("timed out", System.currentTimeMillis()<end);
                try{Thread.sleep(10);}catch(InterruptedException e){}
            }
        }
    }
    
    // Index in the frame of the sprite's top left, the first white pixel
    int sprite()
    {
        int i = 0;
        while(game.HI[i]!=-1)
            i++;
        return i;
    }
    
    int at(int x, int y)
    {
        return y*game.HZ+x;
    }
    
    void frame()
    {
        game.RI = 0;
        new Until(){ boolean holds(){ return game.RI>0; } };
    }
    
    static int gameThreads()
    {
        int n = 0;
        for(StackTraceElement []stack : Thread.getAllStackTraces().values())
            for(StackTraceElement e : stack)
                if(e.getClassName().equals("v.midp.MidpCanvas") && e.getMethodName().equals("run"))
                    n++;
        return n;
    }
    
    @Before
    public void start()
    {
        Headless.main(new String[]{"--rms", "memory", "--appclassloader", "system", "v.midp.Vmidlet"});
        new Until(){ boolean holds()
        {
            midlet = MIDletBridge.getCurrentMIDlet();
            canvas = midlet instanceof Vmidlet ? ((Vmidlet)midlet).canvas : null;
            return canvas!=null && canvas.game.HI!=null;
        } };
        game = canvas.game;
        phone = MIDletBridge.getMIDletAccess(midlet).getDisplayAccess();
        frame();
    }
    
    @After
    public void stop() throws Exception
    {
        if(MIDletBridge.getCurrentMIDlet()==midlet)
            MIDletBridge.getMIDletAccess(midlet).destroyApp(true);
        new Until(){ boolean holds(){ return gameThreads()==0; } };
    }
    
    @Test
    public void startShowsGameFullScreen()
    {
        assertSame(canvas, Display.getDisplay(midlet).getCurrent());
        assertTrue(phone.isFullScreenMode());
        assertEquals(A.class, game.getClass());
        assertEquals(canvas.getWidth(), game.HZ);
        assertEquals(canvas.getHeight(), game.KZ);
        assertEquals(canvas.hasPointerEvents(), H.Z);
        frame();
        assertEquals(1, gameThreads());
    }
    
    @Test
    public void paintShowsSpriteOnBackground()
    {
        Image image = Image.createImage(game.HZ, game.KZ);
        canvas.paint(image.getGraphics());
        int []rgb = new int[game.HI.length];
        image.getRGB(rgb, 0, game.HZ, 0, 0, game.HZ, game.KZ);
        int s = sprite();
        int b = s==0 ? rgb.length-1 : 0;
        assertEquals(-1, rgb[s]);
        assertEquals(game.HI[b]|0xFF000000, rgb[b]);
    }
    
    @Test
    public void heldArrowMovesSprite()
    {
        final int s = sprite();
        final boolean right = s%game.HZ<game.HZ/2;
        int arrow = canvas.getKeyCode(right ? Canvas.RIGHT : Canvas.LEFT);
        phone.keyPressed(arrow);
        new Until(){ boolean holds(){ return right ? sprite()>s : sprite()<s; } };
        phone.keyReleased(arrow);
        frame();
        int stopped = sprite();
        frame();
        frame();
        assertEquals(stopped, sprite());
        assertEquals(s/game.HZ, stopped/game.HZ);
    }
    
    @Test
    public void tapPlacesAndDragMovesSprite()
    {
        phone.pointerPressed(50, 60);
        new Until(){ boolean holds(){ return sprite()==at(50, 60); } };
        phone.pointerDragged(70, 65);
        new Until(){ boolean holds(){ return sprite()==at(70, 65); } };
        phone.pointerReleased(70, 65);
        new Until(){ boolean holds(){ return game.SI==0 && game.AI==0; } };
    }
    
    void noFrames()
    {
        try{Thread.sleep(200);}catch(InterruptedException e){}
        game.RI = 0;
        try{Thread.sleep(300);}catch(InterruptedException e){}
        assertEquals(0, game.RI);
    }
    
    @Test
    public void hiddenOrPausedStopsFramesTillShownOrResumed() throws Exception
    {
        Display.getDisplay(midlet).setCurrent(new Form(""));
        noFrames();
        Display.getDisplay(midlet).setCurrent(canvas);
        frame();
        
        MIDletAccess access = MIDletBridge.getMIDletAccess(midlet);
        access.pauseApp();
        noFrames();
        access.startApp();
        frame();
        assertEquals(1, gameThreads());
    }
    
    @Test
    public void resizeMakesFrameAgain()
    {
        canvas.sizeChanged(120, 100);
        new Until(){ boolean holds(){ return game.HZ==120 && game.KZ==100 && game.HI.length==120*100; } };
        frame();
    }
    
    @Test
    public void firePlaysSound()
    {
        phone.keyPressed(canvas.getKeyCode(Canvas.FIRE));
        new Until(){ boolean holds(){ return canvas.players.get("fire")!=null; } };
    }
    
    @Test
    public void spriteIsDecodedFromPng()
    {
        int n = 0;
        for(int i=0; i<game.HI.length; i++)
            if(game.HI[i]==-1)
                n++;
        assertEquals(16*16, n);
    }
    
    @Test
    public void softKeySavesPlaceForNextStart()
    {
        phone.pointerPressed(40, 30);
        new Until(){ boolean holds(){ return sprite()==at(40, 30); } };
        phone.keyPressed(-6);
        new Until(){ boolean holds(){ return MIDletBridge.getCurrentMIDlet()!=midlet; } };
        
        game = new A();
        game.I(canvas);
        game.G(canvas.game.HZ, canvas.game.KZ);
        assertEquals(at(40, 30), sprite());
    }
    
    @Test
    public void softKeyStopsGameAndDestroysMidlet()
    {
        phone.keyPressed(-6);
        new Until(){ boolean holds(){ return MIDletBridge.getCurrentMIDlet()!=midlet && gameThreads()==0; } };
        assertFalse(canvas.running);
    }
    
    @Test
    public void firstPlaceComesFromClock()
    {
        for(long t=started; t<=System.currentTimeMillis(); t++)
        {
            int n = (int)t&0xFFFF;
            if(sprite()==at(Math.min(n&0xFF, game.HZ-16), Math.min(n>>8, game.KZ-16)))
                return;
        }
        fail();
    }
    
    // The branches the jobs rest on, on a canvas of their own
    static class Probe
    extends MidpCanvas
    {
        Probe(MIDlet midlet)
        {
            super((Vmidlet)midlet, "I.A");
            dirty = false;
        }
    }
    
    @Test
    public void keyCodesBecomeGameKeys()
    {
        final StringBuffer keys = new StringBuffer();
        Probe probe = new Probe(midlet);
        probe.game = new A()
        {
            public void C(char c)
            {
                keys.append(c);
            }
        };
        probe.keyPressed(-99);
        probe.keyPressed(13);
        probe.keyPressed('7');
        assertEquals("\u0006\u00057", keys.toString());
    }
    
    @Test
    public void nokiaRepaintsBoundingBoxOfDirtyRectangles()
    {
        final Probe probe = new Probe(midlet);
        probe.running = true;
        Display.getDisplay(midlet).setCurrent(probe);
        new Until(){ boolean holds(){ return probe.painted; } };
        
        // The phone, with a display that records the areas the canvas repaints
        final Device device = DeviceFactory.getDevice();
        final StringBuffer repainted = new StringBuffer();
        DeviceFactory.setDevice((Device)Proxy.newProxyInstance(
            Device.class.getClassLoader(),
            new Class[]{Device.class, DeviceDisplay.class},
            new InvocationHandler()
            {
                public Object invoke(Object proxy, Method m, Object []a) throws Exception
                {
                    if(m.getName().equals("getDeviceDisplay"))
                        return proxy;
                    if(m.getName().equals("repaint"))
                    {
                        repainted.append(a[0]+","+a[1]+","+a[2]+","+a[3]+" ");
                        probe.painted = true;
                        return null;
                    }
                    return m.invoke(m.getDeclaringClass()==DeviceDisplay.class ? device.getDeviceDisplay() : device, a);
                }
            }));
        probe.nokia = true;
        probe.width = 240;
        probe.game.QI = new int[]{10, 20, 26, 36, 30, 5, 46, 21};
        probe.game.RI = 8;
        probe.C();
        DeviceFactory.setDevice(device);
        assertEquals("10,5,36,31 ", repainted.toString());
    }
    
    @Test
    public void sonyEricssonPaintsWholeFrameOrFillsWhileDirty()
    {
        Probe probe = new Probe(midlet);
        probe.game.HI = new int[]{1, 2, 3, 4, 5, 6};
        probe.game.HZ = 3;
        probe.game.KZ = 2;
        Image image = Image.createImage(3, 2);
        int []rgb = new int[1];
        A.KI = true;
        try
        {
            probe.paint(image.getGraphics());
            image.getRGB(rgb, 0, 1, 2, 1, 1, 1);
            assertEquals(0xFF000006, rgb[0]);
            
            probe.dirty = true;
            probe.paint(image.getGraphics());
            image.getRGB(rgb, 0, 1, 2, 1, 1, 1);
            assertEquals(0xFF000000, rgb[0]);
        }
        finally
        {
            A.KI = false;
        }
    }
    
    @Test
    public void offScreenAreaIsNotRepainted()
    {
        Probe probe = new Probe(midlet);
        probe.game.HZ = probe.width;
        probe.game.KZ = probe.height;
        probe.painted = true;
        probe.I(0, probe.height, 10, probe.height+10);
        assertTrue(probe.painted);
    }
    
    @Test
    public void loadFailsWithoutStoreOrWithShortRecord()
    {
        assertFalse(canvas.I("none", new byte[4]));
        assertTrue(canvas.Z("short", new byte[2]));
        assertFalse(canvas.I("short", new byte[4]));
    }
}
