package com.privono.android.apihandling;

/**
 * The raw response body, for callbacks that parse the JSON themselves.
 */
public class GenericResponse {
    private final String response;

    public GenericResponse(String response) {
        this.response = response;
    }

    public String getResponse() {
        return response;
    }
}
