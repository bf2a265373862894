package I;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;

// The game: a 16x16 sprite on a plain background, moved by keys and pointer
public class A
{
    public static boolean KI;     // Paint whole frames (Sony Ericsson)
    
    public F        ZI;
    public int      []HI;         // The frame, HZ by KZ pixels row by row
    public int      HZ;
    public int      KZ;
    public int      []QI = new int[8];
    public int      RI;
    public boolean  GI;           // Paused
    public boolean  NI;           // Asked to stop
    public int      SI;           // Pointer position while pressed
    public int      AI;
    public int      CI;           // Drag distance not yet used
    public int      BI;
    
    static final int BACKGROUND = 0x204080;
    
    int         []sprite = new int[16*16];
    int         x;
    int         y;
    int         drawnX;           // Where the sprite stands in HI
    int         drawnY;
    char        key;
    byte        []p = new byte[4];
    
    public int e()
    {
        return HZ;
    }
    
    public int j()
    {
        return KZ;
    }
    
    public void I(F f)
    {
        ZI = f;
        
        try
        {
            InputStream in = f.I("/sprite.png");
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            for(int c=in.read(); c>=0; c=in.read())
                out.write(c);
            in.close();
            
            byte []png = out.toByteArray();
            f.I(png, 0, png.length, 16, 16, sprite, 0);
        }
        catch(Exception ex)
        {
        }
        
        if(f.I("save", p))
        {
            x = (p[0]&0xFF)<<8 | p[1]&0xFF;
            y = (p[2]&0xFF)<<8 | p[3]&0xFF;
        }
        else
        {
            int n = Integer.parseInt(f.Z());
            x = n&0xFF;
            y = n>>8;
        }
    }
    
    public void G(int w, int h)
    {
        HZ = w;
        KZ = h;
        HI = new int[w*h];
        for(int i=0; i<HI.length; i++)
            HI[i] = BACKGROUND;
        
        keepInside();
        draw(x, y, sprite);
        RI = 0;
        ZI.I(0, 0, w, h);
    }
    
    public void C(char c)
    {
        key = c;
        
        if(c=='\u0005')
        {
            ZI.I("fire", false);
            
            if(SI!=0 || AI!=0)
            {
                x = SI;
                y = AI;
            }
        }
        else if(c=='\u0006')
        {
            p[0] = (byte)(x>>8);
            p[1] = (byte)x;
            p[2] = (byte)(y>>8);
            p[3] = (byte)y;
            ZI.Z("save", p);
            ZI.I();
        }
    }
    
    public void B(char c)
    {
        if(c==key)
            key = 0;
    }
    
    public void M()
    {
        while(NI==false)
        {
            if(GI)
            {
                ZI.I(100);
                continue;
            }
            
            int start = ZI.B();
            
            switch(key)
            {
            case '\u0001': x -= 4; break;
            case '\u0002': x += 4; break;
            case '\u0003': y -= 4; break;
            case '\u0004': y += 4; break;
            }
            x += CI;
            y += BI;
            CI = 0;
            BI = 0;
            keepInside();
            
            int ox = drawnX;
            int oy = drawnY;
            draw(ox, oy, null);
            draw(x, y, sprite);
            
            QI[0] = ox;
            QI[1] = oy;
            QI[2] = ox+16;
            QI[3] = oy+16;
            QI[4] = drawnX;
            QI[5] = drawnY;
            QI[6] = drawnX+16;
            QI[7] = drawnY+16;
            RI = 8;
            ZI.C();
            
            ZI.I(50-(ZI.B()-start));
        }
    }
    
    void keepInside()
    {
        if(x>HZ-16)     x = HZ-16;
        if(y>KZ-16)     y = KZ-16;
        if(x<0)         x = 0;
        if(y<0)         y = 0;
    }
    
    // Draw the 16x16 square at (sx, sy) from src, or background when src is null
    void draw(int sx, int sy, int []src)
    {
        for(int j=0; j<16 && sy+j<KZ; j++)
            for(int i=0; i<16 && sx+i<HZ; i++)
                HI[(sy+j)*HZ+sx+i] = src==null ? BACKGROUND : src[j*16+i];
        
        if(src!=null)
        {
            drawnX = sx;
            drawnY = sy;
        }
    }
}
