/*
 * Holds one menu entry for JavaStruct: three int fields and then an option array, written in the
 * order set by each StructField annotation, with plain accessors.
 */
package com.dorrara.network.g4models.entity;

import java.io.Serializable;

import struct.StructClass;
import struct.StructField;

@StructClass
public class SAMenuList implements Serializable {
    @StructField(order = 0)
    public int cmd;
    @StructField(order = 1)
    public int cout;
    @StructField(order = 2)
    public int curvalue;
    /**
     * Starts as eight null slots. Code that unpacks into this class replaces them with eight built
     * SAOption objects first.
     */
    @StructField(order = 3)
    public SAOption[] option = new SAOption[8];


    public int getCmd() {
        return cmd;
    }

    public void setCmd(int cmd) {
        this.cmd = cmd;
    }

    public int getCout() {
        return cout;
    }

    public void setCout(int cout) {
        this.cout = cout;
    }

    public int getCurvalue() {
        return curvalue;
    }

    public void setCurvalue(int curvalue) {
        this.curvalue = curvalue;
    }

    public SAOption[] getOption() {
        return option;
    }

    public void setOption(SAOption[] option) {
        this.option = option;
    }
}
