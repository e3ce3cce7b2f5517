/*
 * Holds one eagerly built, package-private Status subclass instance, returned by the static
 * getInstance accessor.
 */
package base;

class DefaultStatus extends Status
{
    private static final DefaultStatus instance;
    
    static {
        instance = new DefaultStatus();
    }

    public static Status getInstance(){
        return instance;
    }
}
