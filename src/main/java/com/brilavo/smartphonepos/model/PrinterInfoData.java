/*
 * Groups a name, a type, a PrinterInfo and a list of PrintFormatData entries, each behind a plain
 * getter and setter; all start null.
 */
package com.brilavo.smartphonepos.model;

import java.util.List;

/**
 * @Description: 打印机实体类
 */
public class PrinterInfoData {

    /**
     * Fields start with capital letters, but accessors use the usual getName and setName form.
     */
    private String Name;
    private String Type;
    private PrinterInfo Info; //打印机信息
    /**
     * Holds the list reference passed in, so later changes to that list show up here.
     */
    private List<PrintFormatData> content;

    public String getName() {
        return Name;
    }

    public void setName(String name) {
        this.Name = name;
    }

    public String getType() {
        return Type;
    }

    public void setType(String type) {
        this.Type = type;
    }

    public PrinterInfo getInfo() {
        return Info;
    }

    public void setInfo(PrinterInfo info) {
        this.Info = info;
    }

    public List<PrintFormatData> getContent() {
        return content;
    }

    public void setContent(List<PrintFormatData> content) {
        this.content = content;
    }

}
