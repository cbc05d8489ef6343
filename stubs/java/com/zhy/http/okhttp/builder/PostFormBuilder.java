// Stand-in for okhttp-utils' PostFormBuilder (com.zhy:okhttputils, not served): the params as a
// url-encoded form body or, with files, a multipart form with the params as form parts and the
// files as file parts.
package com.zhy.http.okhttp.builder;

import com.zhy.http.okhttp.request.RequestCall;

import java.io.File;
import java.net.URLConnection;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import okhttp3.FormBody;
import okhttp3.HttpUrl;
import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.Request;
import okhttp3.RequestBody;

public class PostFormBuilder extends OkHttpRequestBuilder<PostFormBuilder> {

    private final List<FileInput> files = new ArrayList<>();

    public PostFormBuilder addFile(String name, String fileName, File file) {
        files.add(new FileInput(name, fileName, file));
        return this;
    }

    @Override
    public RequestCall build() {
        HttpUrl httpUrl = url == null ? null : HttpUrl.parse(url);
        // As in GetBuilder, a bad url becomes an error passed to onError instead of an exception
        // thrown while building.
        if (httpUrl == null) {
            return new RequestCall(null, new IllegalArgumentException("bad url: " + url));
        }
        RequestBody body;
        if (files.isEmpty()) {
            FormBody.Builder form = new FormBody.Builder();
            for (Map.Entry<String, String> entry : params.entrySet()) {
                if (entry.getKey() != null) {
                    // A null key is skipped and a null value is sent as an empty string;
                    // okhttp-utils hands every pair to okhttp unchanged, and okhttp rejects a null
                    // value.
                    form.add(entry.getKey(), entry.getValue() == null ? "" : entry.getValue());
                }
            }
            body = form.build();
        } else {
            MultipartBody.Builder builder = new MultipartBody.Builder().setType(MultipartBody.FORM);
            for (Map.Entry<String, String> entry : params.entrySet()) {
                if (entry.getKey() != null) {
                    builder.addFormDataPart(entry.getKey(), entry.getValue() == null ? "" : entry.getValue());
                }
            }
            for (FileInput input : files) {
                String type = URLConnection.guessContentTypeFromName(input.fileName);
                MediaType mediaType = MediaType.parse(type == null ? "application/octet-stream" : type);
                builder.addFormDataPart(input.name, input.fileName, RequestBody.create(mediaType, input.file));
            }
            body = builder.build();
        }
        Request request = new Request.Builder().url(httpUrl).tag(tag).post(body).build();
        return new RequestCall(request, null);
    }

    private static class FileInput {
        final String name;
        final String fileName;
        final File file;

        FileInput(String name, String fileName, File file) {
            this.name = name;
            this.fileName = fileName;
            this.file = file;
        }
    }
}
