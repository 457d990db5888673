/*
 * Holds one page of messages: a PageBean with the paging numbers and a list of Message entries.
 * Both nested classes are inner, not static, so each instance is tied to an enclosing
 * MessageModel.
 */
package com.brilavo.smartphonepos.model;

import java.util.List;

/**
 * 功能描述：消息信息
 */

public class MessageModel extends Model {

    /**
     * This type resolves to the nested PageBean declared below, not to the top-level class of the
     * same name.
     */
    private PageBean pages;
    /**
     * getList returns this list itself, with no copy.
     */
    private List<Message> list;

    public PageBean getPages() {
        return pages;
    }

    public void setPages(PageBean pages) {
        this.pages = pages;
    }

    public List<Message> getList() {
        return list;
    }

    public void setList(List<Message> list) {
        this.list = list;
    }

    /**
     * Non-static, so code outside MessageModel creates one through an enclosing instance, as in
     * model.new Message().
     */
    public class Message {

        private String content;
        /**
         * from_type, msg_type, read_status and to_type are held as strings; compare them with
         * equals, not ==.
         */
        private String from_type;
        private String msg_from;
        private String msg_id;
        private String msg_to;
        private String msg_type;
        private String read_status;
        /**
         * Typed as Object, unlike send_time, so callers must check for null and test the runtime
         * type before casting.
         */
        private Object read_time;
        /**
         * Stored as the given text; nothing here parses it into a time.
         */
        private String send_time;
        private String title;
        private String to_type;

        public String getContent() {
            return content;
        }

        public void setContent(String content) {
            this.content = content;
        }

        public String getFrom_type() {
            return from_type;
        }

        public void setFrom_type(String from_type) {
            this.from_type = from_type;
        }

        public String getMsg_from() {
            return msg_from;
        }

        public void setMsg_from(String msg_from) {
            this.msg_from = msg_from;
        }

        public String getMsg_id() {
            return msg_id;
        }

        public void setMsg_id(String msg_id) {
            this.msg_id = msg_id;
        }

        public String getMsg_to() {
            return msg_to;
        }

        public void setMsg_to(String msg_to) {
            this.msg_to = msg_to;
        }

        public String getMsg_type() {
            return msg_type;
        }

        public void setMsg_type(String msg_type) {
            this.msg_type = msg_type;
        }

        public String getRead_status() {
            return read_status;
        }

        public void setRead_status(String read_status) {
            this.read_status = read_status;
        }

        public Object getRead_time() {
            return read_time;
        }

        public void setRead_time(Object read_time) {
            this.read_time = read_time;
        }

        public String getSend_time() {
            return send_time;
        }

        public void setSend_time(String send_time) {
            this.send_time = send_time;
        }

        public String getTitle() {
            return title;
        }

        public void setTitle(String title) {
            this.title = title;
        }

        public String getTo_type() {
            return to_type;
        }

        public void setTo_type(String to_type) {
            this.to_type = to_type;
        }
    }

    /**
     * Also non-static, so it needs an enclosing MessageModel. It cannot be used where
     * com.brilavo.smartphonepos.model.PageBean is expected.
     */
    public class PageBean {
        /**
         * page : 1
         * pagesize : 10
         * totalnum : 2
         * totalpage : 1
         */

        private int page;
        private int pagesize;
        /**
         * totalnum is a String while the other three counts are ints, so it must be parsed before
         * arithmetic, e.g. Integer.parseInt("2").
         */
        private String totalnum;
        /**
         * Stored as given, not computed; in the sample above, 2 records at 10 per page fit on 1
         * page.
         */
        private int totalpage;

        public int getPage() {
            return page;
        }

        public void setPage(int page) {
            this.page = page;
        }

        public int getPagesize() {
            return pagesize;
        }

        public void setPagesize(int pagesize) {
            this.pagesize = pagesize;
        }

        public String getTotalnum() {
            return totalnum;
        }

        public void setTotalnum(String totalnum) {
            this.totalnum = totalnum;
        }

        public int getTotalpage() {
            return totalpage;
        }

        public void setTotalpage(int totalpage) {
            this.totalpage = totalpage;
        }
    }

}
