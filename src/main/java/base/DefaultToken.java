/*
 * Keeps a single Token subclass instance, created during class initialization and handed out
 * through getInstance.
 */
package base;

class DefaultToken extends Token
{
    private static DefaultToken instance;
    
    static {
        instance = new DefaultToken();
    }

    public static Token getInstance(){
        return instance;
    }
}
