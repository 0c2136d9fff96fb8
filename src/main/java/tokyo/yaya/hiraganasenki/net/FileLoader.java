/*
 * Downloads the text body of a URL on a background thread and passes it to a registered callback
 * on the UI thread. doInBackground fetches only the first URL argument through getData, which
 * returns an empty string on any IOException, and onPostExecute treats that empty string as a
 * failed connection. Register the callback with setOnCallBack before the task finishes, because it
 * is delivered at most once and then cleared.
 */
package tokyo.yaya.hiraganasenki.net;

import android.os.AsyncTask;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;

import tokyo.yaya.hiraganasenki.util.Util;

//非同期で通信
public class FileLoader extends AsyncTask<String, Integer, String> {

  private CallBackFile callbackjson = null;

  //非同期処理
  @Override
  protected String doInBackground(String... url) {
    return getData(url[0]);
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
    if (callbackjson != null) {
      // An empty response body is reported through CallBackNoConnect as well, since it cannot be
      // told apart from a failure.
      if (json.isEmpty()) {
        callbackjson.CallBackNoConnect();
      } else {
        callbackjson.CallBack(json);
      }
    }
    // Dropping the listener after delivery means a finished task keeps no reference to it.
    callbackjson = null;
  }

  //URLからデータを取得する。失敗時は空文字を返す
  public String getData(String url) {
    String result = "";
    try {

      HttpURLConnection http = (HttpURLConnection) new URL(url).openConnection();

      http.setUseCaches(false);
      http.setDoInput(true);
      http.setDoOutput(true);
      http.setInstanceFollowRedirects(false);
      http.setUseCaches(false);
      // Limits only the connect phase to 10 seconds.
      http.setConnectTimeout(10000);

      http.connect();
      InputStreamReader inReader = new InputStreamReader(http.getInputStream());
      BufferedReader bufReader = new BufferedReader(inReader);

      StringBuilder build = new StringBuilder();

      String line = "";
      while (true) {

        line = bufReader.readLine();
        if (line == null) {
          break;
        }
        // Lines are joined without separators, so a body of "a\nb" becomes "ab".
        build.append(line);
      }

      result = build.toString();

      bufReader.close();

    } catch (IOException e) {
      Util.callLog(url + ":<error>:" + e.toString());
    }

    // Still the initial empty string if any step threw.
    return result;
  }

}
