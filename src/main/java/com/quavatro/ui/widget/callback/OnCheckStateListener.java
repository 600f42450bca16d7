package com.quavatro.ui.widget.callback;

/**
 * <p>选中状态改变监听器</p>
 */
public interface OnCheckStateListener {

    /**
     * 选中状态改变监听器
     *
     * @param position    点击位置
     * @param isSelected 是否已经选中
     */
    public void onCheckStateChanged(int position, boolean isSelected);

}
