/*
 * Host services that game class A calls: resource streams, PNG decoding into int pixels, named
 * sounds, record load and save, repaint areas, and timing A uses to pace frames.
 */
package I;

import java.io.InputStream;

// The phone's services, as the game sees them
public interface F
{
    void I(int milli);
    
    void C();
    
    boolean I(String name, boolean repeat);
    
    void I(int x, int y, int x2, int y2);
    
    int B();
    
    boolean I(byte []src, int offset, int len, int w, int h, int dst[], int dstofs);
    
    InputStream I(String resourcename);
    
    boolean I(String name, byte[] p);
    
    boolean Z(String name, byte[] p);
    
    void I();
    
    String Z();
}
