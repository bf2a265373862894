package I;

public class Q
{
    // A new instance of the named class, or null when it can't be made
    public static Object D(String classname)
    {
        try
        {
            return Class.forName(classname).newInstance();
        }
        catch(Throwable t)
        {
            return null;
        }
    }
}
