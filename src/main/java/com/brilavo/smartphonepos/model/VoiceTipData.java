/*
 * Holds one tip text with three int keys, id, step and stepId; the ints start at 0 and tipTxt at
 * null, so an unset key cannot be told apart from one set to 0.
 */
package com.brilavo.smartphonepos.model;

public class VoiceTipData {
    private int id;
    private int step;
    private int stepId;
    private String tipTxt;

    public int getStep() {
        return this.step;
    }

    public int getStepId() {
        return this.stepId;
    }

    public String getTipTxt() {
        return this.tipTxt;
    }

    public int getId() {
        return this.id;
    }

    public void setStep(int step) {
        this.step = step;
    }

    public void setStepId(int stepId) {
        this.stepId = stepId;
    }

    public void setTipTxt(String tipTxt) {
        this.tipTxt = tipTxt;
    }

    public void setId(int id) {
        this.id = id;
    }
}
