// Stand-in for google-http-client-android's AndroidHttp (shadows the served class): the transport it
// hands out does not reach Google Cloud Vision (a Google service that is not rebuilt here). It answers
// each images:annotate call itself, with one SAFE_SEARCH result per requested image that rates the
// image as not adult, medical, racy, spoof or violent (VERY_UNLIKELY), so the profile photo check of
// MyProfileDialogActivity passes.
package com.google.api.client.extensions.android.http;

import com.google.api.client.http.HttpTransport;
import com.google.api.client.http.LowLevelHttpRequest;
import com.google.api.client.http.LowLevelHttpResponse;
import com.google.api.client.json.Json;
import com.google.api.client.testing.http.MockHttpTransport;
import com.google.api.client.testing.http.MockLowLevelHttpRequest;
import com.google.api.client.testing.http.MockLowLevelHttpResponse;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.IOException;

public class AndroidHttp {

    private static final String[] SAFE_SEARCH_CATEGORIES = {"adult", "spoof", "medical", "violence", "racy"};

    /**
     * Unlike the library, whose transport sends real HTTP requests, this one never opens a
     * connection and answers every request, whatever its method or URL, with the reply built by
     * annotate.
     */
    public static HttpTransport newCompatibleTransport() {
        return new MockHttpTransport() {
            @Override
            public LowLevelHttpRequest buildRequest(String method, String url) {
                return new MockLowLevelHttpRequest(url) {
                    @Override
                    public LowLevelHttpResponse execute() throws IOException {
                        MockLowLevelHttpResponse response = new MockLowLevelHttpResponse();
                        response.setContentType(Json.MEDIA_TYPE);
                        response.setContent(annotate(getContentAsString()));
                        return response;
                    }
                };
            }
        };
    }

    /** One response per image request of the batch, each rated VERY_UNLIKELY in every category. */
    private static String annotate(String requestBody) {
        int count = 0;
        // A body that is not a JSON object, or that has no requests array, yields zero responses
        // rather than an error.
        try {
            JsonElement body = JsonParser.parseString(requestBody);
            JsonArray requests = body.getAsJsonObject().getAsJsonArray("requests");
            count = requests == null ? 0 : requests.size();
        } catch (RuntimeException e) {
            count = 0;
        }
        JsonArray responses = new JsonArray();
        for (int i = 0; i < count; i++) {
            JsonObject safeSearch = new JsonObject();
            for (String category : SAFE_SEARCH_CATEGORIES) {
                safeSearch.addProperty(category, "VERY_UNLIKELY");
            }
            JsonObject response = new JsonObject();
            response.add("safeSearchAnnotation", safeSearch);
            responses.add(response);
        }
        JsonObject result = new JsonObject();
        result.add("responses", responses);
        return result.toString();
    }
}
