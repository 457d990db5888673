package com.brilavo.smartphonepos.model;

/**
 * The T-account's day report, amounts in fen as text: in and out, and the sums by kind (type1
 * top-up, type2 takings, type3 app income, type9 other income, type4 withdrawals, type6 app purchases,
 * type8 marketing, type7 other costs).
 */
public class ReportModel {
    private String in;
    private String out;
    private String type1;
    private String type2;
    private String type3;
    private String type4;
    private String type6;
    private String type7;
    private String type8;
    private String type9;

    public String getIn() {
        return in;
    }

    public void setIn(String in) {
        this.in = in;
    }

    public String getOut() {
        return out;
    }

    public void setOut(String out) {
        this.out = out;
    }

    public String getType1() {
        return type1;
    }

    public void setType1(String type1) {
        this.type1 = type1;
    }

    public String getType2() {
        return type2;
    }

    public void setType2(String type2) {
        this.type2 = type2;
    }

    public String getType3() {
        return type3;
    }

    public void setType3(String type3) {
        this.type3 = type3;
    }

    public String getType4() {
        return type4;
    }

    public void setType4(String type4) {
        this.type4 = type4;
    }

    public String getType6() {
        return type6;
    }

    public void setType6(String type6) {
        this.type6 = type6;
    }

    public String getType7() {
        return type7;
    }

    public void setType7(String type7) {
        this.type7 = type7;
    }

    public String getType8() {
        return type8;
    }

    public void setType8(String type8) {
        this.type8 = type8;
    }

    public String getType9() {
        return type9;
    }

    public void setType9(String type9) {
        this.type9 = type9;
    }
}
