/* Stand-in for the Midas billing SDK's store query result (com.tencent.midas.api.request.APIabResult). */
package com.tencent.midas.api.request;

public class APIabResult {
    private final int response;
    private final String message;

    public APIabResult(int response, String message) {
        this.response = response;
        this.message = message;
    }

    public int getResponse() { return response; }
    public String getMessage() { return message; }
    public boolean isSuccess() { return response == 0; }
}
