/*
 * Gson TypeToken subclass that captures PrinterModel as a type, for parsing JSON into that model.
 */
package com.brilavo.smartphonepos.print2;

import com.google.gson.reflect.TypeToken;
import com.brilavo.smartphonepos.model.PrinterModel;

class PrinterModelType extends TypeToken<PrinterModel> {
    final PrintController owner;

    PrinterModelType(PrintController controller) {
        this.owner=controller;
    }
}
