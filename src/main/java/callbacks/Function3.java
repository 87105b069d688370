/*
 * Callback type taking three untyped arguments and returning an untyped result.
 */
package callbacks;

public interface Function3 extends kotlin.Function
{

    public abstract Object invoke(Object first, Object second, Object third);
}
