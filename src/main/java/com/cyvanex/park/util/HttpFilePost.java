/*
 * Builds the whole multipart body in memory: one text part per parameter, then the file under
 * field "file", then the closing boundary. It posts the body through HttpClientUtil.send, and
 * HttpTask handles the reply.
 */
package com.cyvanex.park.util;

import cn.com.pelrara.mobileparklibs.netaccess.HttpClientUtil;
import cn.com.pelrara.util.FileOperation;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.List;

import org.apache.http.NameValuePair;

/**
 * 文件上传任务: 在后台以multipart/form-data发送参数和文件(字段"file"), 在UI线程把响应内容交给ResultListener
 */
public class HttpFilePost extends HttpTask {
    /**
     * No part may contain this text, or the server would split the body at it.
     */
    private static final String BOUNDARY = "----ParkFormBoundary";
    private final File file;

    public HttpFilePost(String url, List<NameValuePair> params, File file, ResultListener listener) {
        super(url, "post", params, listener);
        this.file = file;
    }

    @Override
    protected String doInBackground(Void... voids) {
        try {
            ByteArrayOutputStream body = new ByteArrayOutputStream();
            // params must be non-null, and names and values are written unescaped.
            for (NameValuePair p : params) {
                write(body, "--" + BOUNDARY + "\r\nContent-Disposition: form-data; name=\"" + p.getName() + "\"\r\n\r\n" + p.getValue() + "\r\n");
            }
            write(body, "--" + BOUNDARY + "\r\nContent-Disposition: form-data; name=\"file\"; filename=\"" + file.getName()
                    + "\"\r\nContent-Type: application/octet-stream\r\n\r\n");
            try (FileInputStream in = new FileInputStream(file)) {
                // The file is read fully into the buffer, so memory use grows with the file size.
                FileOperation.copy(in, body);
            }
            // The final delimiter gets a trailing "--" to end the body.
            write(body, "\r\n--" + BOUNDARY + "--\r\n");
            return HttpClientUtil.toText(HttpClientUtil.send(url, "multipart/form-data; boundary=" + BOUNDARY, body.toByteArray()));
        } catch (IOException e) {
            // A file read error returns null, which onPostExecute turns into "".
            return null;
        }
    }

    private static void write(ByteArrayOutputStream out, String text) throws IOException {
        out.write(text.getBytes(StandardCharsets.UTF_8));
    }
}
