package com.brilavo.smartphonepos.ui.webview;

import com.google.gson.reflect.TypeToken;
import com.brilavo.smartphonepos.model.Model;

/**
 * Type token for Model JSON conversion.
 */
class ModelTypeToken extends TypeToken<Model>
{
    /** The handler. */
    private final WebViewHandler handler;

    /**
     * Instantiates a new model type token.
     *
     * @param handler the handler
     */
    ModelTypeToken(final WebViewHandler handler)
    {
        // The subclass fixes Model as its generic type, so getType() can give Gson the target
        // type.
        super();
        this.handler = handler;
    }
}
