/*
 * Holds an app's setting as a tree of plain beans. The setting has three QueryBeans; each
 * QueryBean has a url and a list of FieldsBean, and a field offering choices carries them as
 * FieldsListType items. No method checks or converts any value, so every flag and type arrives as
 * the text that was set.
 */
package com.brilavo.smartphonepos.model;

import java.util.List;

/**
 * An app's setting: for each of its requests (trade, query, refund) the url to post to and the
 * fields of the form that collects its parameters.
 */
public class SettingModel {
    /**
     * Each of the three is null until its setter runs, and nothing here supplies a default, so a
     * caller reading url or fields must handle a missing request.
     */
    private QueryBean trade;
    private QueryBean query;
    private QueryBean refund;

    public QueryBean getTrade() {
        return trade;
    }

    public void setTrade(QueryBean trade) {
        this.trade = trade;
    }

    public QueryBean getQuery() {
        return query;
    }

    public void setQuery(QueryBean query) {
        this.query = query;
    }

    public QueryBean getRefund() {
        return refund;
    }

    public void setRefund(QueryBean refund) {
        this.refund = refund;
    }

    public static class QueryBean {
        private String url;
        /**
         * The getter returns this same list, not a copy, so changes made through getFields show up
         * in this bean.
         */
        private List<FieldsBean> fields;

        public String getUrl() {
            return url;
        }

        public void setUrl(String url) {
            this.url = url;
        }

        public List<FieldsBean> getFields() {
            return fields;
        }

        public void setFields(List<FieldsBean> fields) {
            this.fields = fields;
        }

        /** One form field: type is text, password, hidden, button, checkbox, radio or select. */
        public static class FieldsBean {
            private String name;
            private String text;
            private String type;
            /**
             * required, scan and encry are kept as text rather than booleans, so a caller tests
             * them by comparing strings.
             */
            private String required;
            private String scan;
            private String encry;
            /**
             * Stays null until set, as it does for any field type that has no choices.
             */
            private List<FieldsListType> list;

            public String getEncry() {
                return encry;
            }

            public void setEncry(String encry) {
                this.encry = encry;
            }

            public String getName() {
                return name;
            }

            public void setName(String name) {
                this.name = name;
            }

            public String getText() {
                return text;
            }

            public void setText(String text) {
                this.text = text;
            }

            public String getType() {
                return type;
            }

            public void setType(String type) {
                this.type = type;
            }

            public String getRequired() {
                return required;
            }

            public void setRequired(String required) {
                this.required = required;
            }

            public String getScan() {
                return scan;
            }

            public void setScan(String scan) {
                this.scan = scan;
            }

            public List<FieldsListType> getList() {
                return list;
            }

            public void setList(List<FieldsListType> list) {
                this.list = list;
            }
        }

        /** One choice of a checkbox, radio or select field. */
        public static class FieldsListType {
            /**
             * A plain text and value pair with no checks; both stay null until set.
             */
            private String text;
            private String value;

            public String getText() {
                return text;
            }

            public void setText(String text) {
                this.text = text;
            }

            public String getValue() {
                return value;
            }

            public void setValue(String value) {
                this.value = value;
            }
        }
    }
}
