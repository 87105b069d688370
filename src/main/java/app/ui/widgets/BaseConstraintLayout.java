package app.ui.widgets;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.view.NestedScrollingParent3;

public abstract class BaseConstraintLayout extends ConstraintLayout implements NestedScrollingParent3 {

    /**
     * Static, so one flag is shared by every instance.
     */
    public static boolean  isEnabled;
    protected BaseConstraintLayout(){
        super(null,null);
    }
}
