// Stand-in for Umeng push's ITagManager (com.umeng.message.common.inter.ITagManager): only its result type.
package com.umeng.message.common.inter;

public interface ITagManager {

    class Result {
        public String status;
        public String jsonString;

        public Result(String status, String jsonString) {
            this.status = status;
            this.jsonString = jsonString;
        }
    }
}
