/*
 * An abstract ConstraintLayout base that declares NestedScrollingParent3 and leaves that
 * interface's methods to its subclasses. Its static isEnabled flag is shared by all instances and
 * is not read here.
 */
package app.ui.widgets;

import android.content.Context;
import android.util.AttributeSet;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.view.NestedScrollingParent3;

public abstract class BaseConstraintLayout extends ConstraintLayout implements NestedScrollingParent3 {

    public static boolean  isEnabled;
    /**
     * Passes the context and XML attributes straight to ConstraintLayout, so subclasses can be
     * inflated from layouts.
     */
    protected BaseConstraintLayout(Context context, AttributeSet attrs){
        super(context, attrs);
    }
}
