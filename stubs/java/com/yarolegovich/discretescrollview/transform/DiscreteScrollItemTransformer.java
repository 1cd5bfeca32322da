// Stand-in for discrete-scrollview's DiscreteScrollItemTransformer (not served): changes an item
// view according to its distance from the centre of the list.
package com.yarolegovich.discretescrollview.transform;

import android.view.View;

public interface DiscreteScrollItemTransformer {
    /** position: 0 at the centre, -1 / 1 one item width (or more) to the left / right. */
    void transformItem(View item, float position);
}
