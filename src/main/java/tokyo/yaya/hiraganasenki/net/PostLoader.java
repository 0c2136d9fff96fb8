/*
 * Sends form-style data as an HTTP POST on a background thread and passes the reply text to a
 * registered callback. The constructor builds the request body once from the PostData list, and
 * getDataPost writes that body before reading the response, joining its lines without line breaks.
 * Any IOException is swallowed and leaves an empty result, which onPostExecute logs and then
 * reports through CallBackNoConnect; a non-empty result goes to CallBack. The callback is cleared
 * after one delivery, so set it before the task finishes.
 */
package tokyo.yaya.hiraganasenki.net;

import android.os.AsyncTask;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.PrintStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.List;

import tokyo.yaya.hiraganasenki.data.PostData;
import tokyo.yaya.hiraganasenki.util.Util;

//非同期で通信
public class PostLoader extends AsyncTask<String, Integer, String> {

  private CallBackFile callbackjson = null;

  private String postString = "";

  /**
   * Joins each item's getString() with "&" in list order, so items "a=1", "b=2" and "c=3" give
   * "a=1&b=2&c=3"; an empty list gives an empty body. No encoding is applied here, so each item
   * must already be in its final form.
   */
  public PostLoader(List<PostData> list) {
    for (int i = 0; i < list.size(); i++) {
      if (i != 0) {
        postString = postString + "&";
      }
      postString = postString + list.get(i).getString();
    }
  }

  //非同期処理
  @Override
  protected String doInBackground(String... url) {
    return getDataPost(url[0]);
  }

  //通信の結果を受け取るイベントを登録
  public void setOnCallBack(CallBackFile _CallBack) {
    callbackjson = _CallBack;
  }

  //イベントを定義
  public interface CallBackFile {
    //コールバックの Download
    void CallBack(String json);

    //通信に失敗した場合
    void CallBackNoConnect();
  }

  @Override
  protected void onPostExecute(String json) {
    // Logs the raw result, which is an empty string when the request failed.
    Util.callLog(json);

    if (callbackjson != null) {
      // An empty successful reply is reported as a connection failure too.
      if (json.isEmpty()) {
        callbackjson.CallBackNoConnect();
      } else {
        callbackjson.CallBack(json);
      }
    }
    // Releases the listener so the finished task no longer references it.
    callbackjson = null;
  }

  //POSTで送信し、結果を取得する。失敗時は空文字を返す
  public String getDataPost(String url) {
    String result = "";

    try {

      HttpURLConnection http = (HttpURLConnection) new URL(url).openConnection();
      http.setRequestMethod("POST");
      http.setUseCaches(false);
      http.setDoInput(true);
      http.setDoOutput(true);
      http.setInstanceFollowRedirects(false);
      http.setUseCaches(false);
      http.setRequestProperty("Accept-Language", "jp");
      http.setRequestProperty("Accept-Charset", "UTF-8");
      // Limits only the connect phase to 15 seconds.
      http.setConnectTimeout(15000);

      //POST送信
      OutputStream out = http.getOutputStream(); //httpからOutputStreamを取得する。
      // The body has to be written before getInputStream is called. Obtaining the output stream
      // already opens the connection, so the later connect() call does nothing more.
      PrintStream ps = new PrintStream(out); //PrintStreamにOutputStreamを設定する。
      ps.print(postString); //PrintStream(out)に対して出力すると、OutputStreamに出力される。
      ps.close();

      http.connect();
      InputStream in = http.getInputStream();
      InputStreamReader inReader = new InputStreamReader(in);
      BufferedReader bufReader = new BufferedReader(inReader);

      StringBuilder build = new StringBuilder();

      String line = "";
      while (true) {

        line = bufReader.readLine();
        if (line == null) {
          break;
        }
        // Response lines are concatenated without separators.
        build.append(line);
      }

      result = build.toString();

      out.close();
      in.close();
      bufReader.close();

    } catch (IOException e) {
    }
    // Stays empty when any step threw, because the catch block neither logs nor sets a value.
    return result;
  }
}
