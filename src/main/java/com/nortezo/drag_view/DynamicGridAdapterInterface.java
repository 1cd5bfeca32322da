/*
 * Lets a grid ask which positions may move, move an item and count columns.
 */
package com.nortezo.drag_view;

public interface DynamicGridAdapterInterface {

    public boolean canReorder(int position);
    public void     reorderItems(int originalPosition, int newPosition);
    int getColumnCount();

}
