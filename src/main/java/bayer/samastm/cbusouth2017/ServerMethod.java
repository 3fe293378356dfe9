package bayer.samastm.cbusouth2017;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;

public class ServerMethod
{
    /**
     * Posts the values form-encoded and returns the reply's body, or "" on any failure.
     */
    public static String postParams(String url, HashMap<String, String> values)
    {
        try {
            StringBuilder form = new StringBuilder();
            for (Map.Entry<String, String> e : values.entrySet()) {
                if (form.length() > 0)
                    form.append("&");
                form.append(URLEncoder.encode(e.getKey(), "UTF-8")).append("=")
                        .append(URLEncoder.encode(e.getValue() == null ? "" : e.getValue(), "UTF-8"));
            }
            HttpURLConnection con = (HttpURLConnection) new URL(url).openConnection();
            con.setRequestMethod("POST");
            con.setDoOutput(true);
            con.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
            OutputStream os = con.getOutputStream();
            os.write(form.toString().getBytes("UTF-8"));
            os.close();
            InputStream is = con.getInputStream();
            ByteArrayOutputStream body = new ByteArrayOutputStream();
            byte[] buf = new byte[4096];
            for (int n; (n = is.read(buf)) > 0; )
                body.write(buf, 0, n);
            is.close();
            return body.toString("UTF-8");
        }
        catch (Exception e) {
            e.printStackTrace();
            return "";
        }
    }
}
