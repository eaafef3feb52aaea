/*
 * Only a namespace for RECORDSBean, an immutable name and url pair whose values are fixed when it
 * is built.
 */
package jsz.nopi.dmbox.bean;

public class Source {

    //  一条标题/地址记录
    public static class RECORDSBean {
        private String mname;
        private String murl;

        public RECORDSBean(String mname, String murl) {
            this.mname = mname;
            this.murl = murl;
        }

        public String getMname() {
            return mname;
        }

        public String getMurl() {
            return murl;
        }
    }
}
