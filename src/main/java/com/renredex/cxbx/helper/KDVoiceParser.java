/*
 * Turns a dictation result in JSON into plain text by appending, in order, the first candidate
 * word of each entry in its ws array.
 */
package com.renredex.cxbx.helper;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 讯飞听写结果解析
 */
public class KDVoiceParser {

    /**
     * 把听写(iat)的json结果拼成文字：依次取 ws[].cw[0].w
     */
    public static String parseIatResult(String json) {
        StringBuffer ret = new StringBuffer();
        try {
            JSONObject joResult = new JSONObject(json);
            JSONArray words = joResult.getJSONArray("ws");
            // For example {"ws":[{"cw":[{"w":"你"}]},{"cw":[{"w":"好"}]}]} gives "你好".
            for (int i = 0; i < words.length(); i++) {
                // 每个词取第一个候选
                JSONArray items = words.getJSONObject(i).getJSONArray("cw");
                JSONObject obj = items.getJSONObject(0);
                ret.append(obj.getString("w"));
            }
        } catch (JSONException e) {
            // Malformed JSON or a missing key ends the loop, and the words gathered so far are
            // still returned, so callers get partial or empty text.
            e.printStackTrace();
        }
        return ret.toString();
    }
}
