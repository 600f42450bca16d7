/*
 * A bindable cell that can also be bound to a cell adapter.
 */
package com.quavatro.ui.cell;

import com.quavatro.ui.adapter.ReflectCellAdapter;

/**
 * 属性改变通知接口
 */

public interface NotifyPropertyChangedCell extends CellBindable {

    void bindModel(ReflectCellAdapter<?> adapter);
}
