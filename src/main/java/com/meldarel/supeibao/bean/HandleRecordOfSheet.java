/*
 * Sheet record row with an expand flag that starts closed; toggle flips it and isShow reads it.
 */
package com.meldarel.supeibao.bean;

/**
 * 材料对应的的处理记录
 */
public class HandleRecordOfSheet extends HandleRecord {
    /**
     * 是否展开
     */
    private boolean opened = false;

    public final boolean isShow() {
        return opened;
    }

    public void toggle() {
        opened = !opened;
    }

}
