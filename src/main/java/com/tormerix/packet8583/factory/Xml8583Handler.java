/*
 * Builds a list of ISO 8583 field definitions from an XML configuration as a SAX handler. When the
 * element named by rootElement opens, its compress attribute is stored and collection starts. Each
 * FIELD element inside it becomes an IsoField, appended in document order. Closing the root
 * element stops collection. After parsing, callers read getFields and getIfcompress.
 */
package com.tormerix.packet8583.factory;

import android.util.Log;

import com.tormerix.language.LanguageUtils;
import com.tormerix.packet8583.exception.Packet8583Exception;
import com.tormerix.packet8583.model.IsoField;

import java.util.LinkedList;

import org.xml.sax.Attributes;
import org.xml.sax.helpers.DefaultHandler;

public class Xml8583Handler extends DefaultHandler {
    private static final String TAG = "Xml8583Handler";


    /**
     * Parsing only appends to this list; only setFields replaces it.
     */
    private LinkedList<IsoField> fields = new LinkedList<IsoField>();

    private String ifcompress = "";
    /**
     * True only between the root's start and end tags, so FIELD elements outside the root are
     * ignored.
     */
    private boolean CollectFields = false;//允许获取field数据标识

    private String rootElement = "ISO8583Config";

    public Xml8583Handler(String rootElement){
        this.rootElement = rootElement;
    }

    @Override
    public void endElement(String uri, String localName, String qName) {

        // Matches on qName, so the raw tag name, including any namespace prefix, must equal
        // rootElement exactly.
        if (rootElement.equals(qName)){
            CollectFields = false;
            Log.d(TAG,">>>>"+"结束取["+qName+"]field数据");
        }
    }


    public LinkedList<IsoField> getFields() {
        return fields;
    }

    public String getIfcompress() {
        return ifcompress;
    }

    public void setFields(LinkedList<IsoField> fields) {
        this.fields = fields;
    }

    public void setIfcompress(String ifcompress) {
        this.ifcompress = ifcompress;
    }

    @Override
    public void startElement(String uri, String localName, String qName,
                             Attributes attributes) {
        Log.d(TAG,"startElement: uri= "+uri+" localName = "+localName+" qName = "+qName );

        if (rootElement.equals(qName)) {
            // If the attribute is absent, getValue returns null, so ifcompress becomes null rather
            // than staying empty.
            ifcompress = attributes.getValue("compress");
            Log.d(TAG,"ifcompress = " + ifcompress);

            Log.d(TAG,">>>>"+"开始取["+qName+"]field数据");
            CollectFields = true;
        } else if (Xml8583Config.FIELD.equals(qName)&&CollectFields) {
            IsoField field = new IsoField();
            // The id and type attributes are required; if either is missing, parsing stops with a
            // Packet8583Exception.
            if (attributes.getValue("id") != null){
                field.setId(attributes.getValue("id"));
            } else
                throw new Packet8583Exception(LanguageUtils.getInstanse().getLanguageString("8583配置文件错误", "8583 configuration file error"));
            if (attributes.getValue("type") != null){
                field.setType(attributes.getValue("type"));
            } else
                throw new Packet8583Exception(LanguageUtils.getInstanse().getLanguageString("8583配置文件错误", "8583 configuration file error"));
            // The length, align and lengthType attributes are optional and keep IsoField's
            // defaults when absent; a non-numeric length makes parseInt throw
            // NumberFormatException.
            if (attributes.getValue("length") != null)
                field.setLength(Integer.parseInt(attributes.getValue("length")));
            if (attributes.getValue("align") != null)
                field.setAlign(attributes.getValue("align"));
            if (attributes.getValue("lengthType") != null)
                field.setLengthType(attributes.getValue("lengthType"));
            // The field is added only after the required attributes pass their checks, so a
            // rejected field never reaches the list.
            fields.add(field);
            Log.d(TAG,"获取field = "+field.toString());
        }
    }

}
