/*
 * Margin layout parameters that fill the parent: -1 is MATCH_PARENT for both width and height.
 */
package unnamed;

import android.view.ViewGroup;

public final class MarginParams extends ViewGroup.MarginLayoutParams
{
    public MarginParams()
    {
        super(-1, -1);
    }
}
