package I;

public class H
{
    public static boolean Z;      // The phone has a pointer
}
