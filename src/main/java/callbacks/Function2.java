/*
 * Callback type taking two untyped arguments and returning an untyped result.
 */
package callbacks;

public interface Function2 extends kotlin.Function
{

    public abstract Object invoke(Object first, Object second);
}
