package callbacks;

/**
 * Four-argument callback; the result is returned as a plain Object.
 */
public interface Function4 extends q9.Function
{

    public abstract Object invoke(Object first, Object second, Object third, Object fourth);
}
