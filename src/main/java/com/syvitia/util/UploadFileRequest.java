/*
 * Sends one file, plus optional text fields, to a URL as a hand-built multipart/form-data POST,
 * and reports upload progress and the final response to a listener. The body is written in this
 * order: a leading CRLF, one part per extra parameter, the file part under the field name "img",
 * the file bytes, and then the closing boundary; the response is read only after that. Nothing is
 * sent and no callback fires when file is null, and an IOException is only printed, so the
 * listener then gets no onFinish.
 */
package com.syvitia.util;

import android.util.Log;

import java.io.BufferedReader;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.UUID;

public class UploadFileRequest {

    private static final String TAG = "UploadFileRequest";

    private static final String PREFIX = "--";
    private static final String LINE_END = "\r\n";
    private static final String CHARSET = "utf-8"; // set charset
    /**
     * HttpURLConnection takes milliseconds, so this is about 27.8 hours for both the connect and
     * the read timeout.
     */
    private static final int TIME_OUT = 100000000;

    public interface FileUploadListener{
        void onProgress(long cur,double percent);
        void onFinish(int code,String content,Map<String, List<String>> header);
    }

    public static void upload(String url,final File file,Map<String, String> extraParams,FileUploadListener listener) {
        // A random UUID serves as the boundary, which the Content-Type header and every part
        // delimiter must repeat exactly.
        String boundary = UUID.randomUUID().toString();
        try {
            URL requestUrl = new URL(url);
            HttpURLConnection conn = (HttpURLConnection) requestUrl.openConnection();
            conn.setReadTimeout(TIME_OUT);
            conn.setConnectTimeout(TIME_OUT);
            conn.setRequestMethod("POST"); // 请求方式
            conn.setRequestProperty("Charset", CHARSET);// 设置编码

            conn.setRequestProperty("connection", "keep-alive");
            // 设置传送的data的类型
            conn.setRequestProperty("Content-Type", "multipart/form-data;boundary=" + boundary);

            conn.setDoInput(true); // 打开输入流，以便从服务器获取数据
            conn.setDoOutput(true); // 打开输出流，以便向服务器提交数据
            conn.setUseCaches(false);

            if (file != null) {
                /**
                 * 当文件不为空的时候执行上传
                 */
                OutputStream outputStream = conn.getOutputStream();
                DataOutputStream dos = new DataOutputStream(outputStream);
                StringBuffer sb = new StringBuffer();
                // 拼接头窜
                sb.append(LINE_END);
                if (extraParams != null) {
                    Iterator<Map.Entry<String, String>> ite = extraParams.entrySet().iterator();
                    while (ite.hasNext()) {
                        Map.Entry<String, String> entry = ite.next();
                        sb.append(PREFIX).append(boundary).append(LINE_END);
                        sb.append("Content-Disposition: form-data; name=\"").append(entry.getKey()).append("\"" + LINE_END);
                        sb.append("Content-Type: text/plain; charset=").append(CHARSET).append(LINE_END);
                        sb.append("Content-Transfer-Encoding: 8bit" + LINE_END);
                        sb.append(LINE_END);
                        sb.append(entry.getValue());
                        sb.append(LINE_END);
                    }
                }
                sb.append(PREFIX);
                sb.append(boundary);
                sb.append(LINE_END);
                sb.append("Content-Disposition: form-data; name=\"").append("img").append("\"; filename=\"").append(file.getName()).append("\"" + LINE_END);
                sb.append("Content-Type: application/octet-stream; charset=").append(CHARSET).append(LINE_END);
                sb.append(LINE_END);
                dos.write(sb.toString().getBytes());
                InputStream is = new FileInputStream(file);
                byte[] bytes = new byte[1024];
                int len;
                long total = file.length();
                long cur = 0;
                Log.i("dev", "total="+total);
                try {
                    while ((len = is.read(bytes)) != -1) {
                        cur += len;
                        dos.write(bytes, 0, len);
                        // percent is a fraction from 0 to 1, not a percentage: a 2500-byte file
                        // reports 1024 (0.4096), 2048 (0.8192) and 2500 (1.0), while an empty file
                        // reads -1 at once and never reports or divides by zero.
                        listener.onProgress(cur, (double) cur / total);
                    }
                } finally {
                    is.close();
                }
                dos.write(LINE_END.getBytes());
                // The closing delimiter is the boundary with "--" on both sides, which ends the
                // multipart body.
                byte[] endData = (PREFIX + boundary + PREFIX + LINE_END).getBytes();
                dos.write(endData);
                dos.flush();

                int responseCode = conn.getResponseCode();
                sb.setLength(0);
                // getInputStream throws for error statuses of 400 and up, which skips onFinish;
                // readLine drops line breaks, so the body arrives as one joined string.
                BufferedReader reader = new BufferedReader(new InputStreamReader(conn.getInputStream()));
                String line;
                while((line = reader.readLine())!=null)
                {
                    sb.append(line);
                }
                listener.onFinish(responseCode,sb.toString(),conn.getHeaderFields());
            }
        } catch (MalformedURLException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }
}
