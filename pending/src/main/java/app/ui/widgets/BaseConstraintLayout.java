package app.ui.widgets;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.view.b0_2;

public abstract class BaseConstraintLayout extends ConstraintLayout implements b0_2 {

    /**
     * Static, so one flag is shared by every instance.
     */
    public static boolean  isEnabled;
    protected BaseConstraintLayout(){
        super(null,null);
    }
}
