/*
 * Turns push payloads into system notifications that open either the case upload screen or the
 * document detail screen, and fetches the red-dot badge state from the server. One listener is
 * held statically so the static push handler can reach it, and it is told about a new case or
 * document before the notification is posted. The red-dot request goes through the shared
 * HttpClient and hands the parsed result to the caller's TaskListener.
 */
package com.meldarel.supeibao.controller;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.support.v4.app.NotificationCompat;
import android.text.TextUtils;

import com.meldarel.supeibao.R;
import com.meldarel.supeibao.bean.RedPoint;
import com.meldarel.supeibao.json.JsonParser;
import com.meldarel.supeibao.json.RedPointParer;
import com.meldarel.supeibao.net.API;
import com.meldarel.supeibao.net.HttpResponse;
import com.meldarel.supeibao.ui.compensate.SheetUploadActivity;
import com.meldarel.supeibao.ui.document.DocumentDetailActivity;
import com.meldarel.supeibao.utils.LogUtils;
import com.meldarel.supeibao.utils.StringUtils;
import com.zennetix.framework.net.HttpClient;

import java.util.HashMap;

public class RecordStateController {

    private HttpClient httpClient;

    private static RecordStateController recordStateController;

    public static RecordStateController getInstance() {
        if (recordStateController == null) {
            synchronized (AccountController.class) {
                // The null check is repeated inside the lock so two threads that both passed the
                // first check do not both construct an instance.
                if (recordStateController == null) {
                    recordStateController = new RecordStateController();
                }
            }
        }
        return recordStateController;
    }

    /**
     * The constructor is public, so instances besides the singleton can be created; every instance
     * takes HttpClient.getInstance().
     */
    public RecordStateController(){
        httpClient =  HttpClient.getInstance();
    }


    /**
     * Static, so one listener is shared by every instance and by getReceiverData. Setting a new
     * one replaces the old, and setting null turns the callbacks off.
     */
    private static RecordStateChangeListener listener;

    public void setRecordStateChangeListener(RecordStateChangeListener listener){
        RecordStateController.listener = listener;
    }

    public interface RecordStateChangeListener{
        void onNewCaseCome();
        void onNewDoumentCome();
    }
    

    /**
     * 获取推送消息
     *
     * @param data
     * @param context
     */
    public static void getReceiverData(String data, Context context) {
        // Parses a query-string style payload such as "type=1&title=A&id=42" into a map. Pieces
        // that do not split into exactly two parts are dropped, so "id=" or a value containing "="
        // is ignored, and a repeated key keeps its last value. An empty payload leaves the map
        // empty, which the type check below treats as a case.
        String[] keyAndValues = data.split("&");
        HashMap<String,String> map = new HashMap<>();

        if (keyAndValues != null){
            for (String keyAndValue : keyAndValues){
                String[] tmp = keyAndValue.split("=");
                if (tmp != null && tmp.length == 2){
                    map.put(tmp[0],tmp[1]);
                }
            }
        }

        Intent notificationIntent = null;

        // A missing type or "0" means a case and opens SheetUploadActivity. "1" means a document
        // and opens DocumentDetailActivity. The listener is told before the notification is built.
        // Any other type has no screen to open, so no notification is shown.
        if (map.get("type") == null || map.get("type").equals("0")) {// 案件 识别件
            notificationIntent = new Intent(context, SheetUploadActivity.class);
            if (listener != null){
                listener.onNewCaseCome();
            }
        } else if (map.get("type").equals("1")){//文档
            notificationIntent = new Intent(context, DocumentDetailActivity.class);
            if (listener != null){
                listener.onNewDoumentCome();
            }
        }
        if (notificationIntent == null) {
            return;
        }

        // A missing title or content falls back to an empty string and a missing id to "0", so the
        // intent extras and content text are never null.
        String title = "";
        String content = "";
        String str_aid = "0";

        if (map.get("title") != null) {
            title = map.get("title");
        }
        if (map.get("content") != null) {
            content = map.get("content");
        }

        notificationIntent.putExtra("TITLE", title);
        notificationIntent.putExtra("content", content);

        int aid = 0;

        if (map.get("id") != null){
            str_aid = map.get("id");
        }
        // The id becomes the int aid only when StringUtils.isInteger accepts it; anything else
        // leaves aid at 0. A RuntimeException from parseInt is caught and printed, which also
        // leaves aid at 0.
        if (!TextUtils.isEmpty(str_aid)) {
            try {
                if(StringUtils.isInteger(str_aid)){
                    aid = Integer.parseInt(str_aid);
                }
            } catch (RuntimeException e) {
                e.printStackTrace();
            }
        }

        // The id is appended to the banner detail base, so id=42 gives API.getBannerDetail()
        // followed by "42", and a missing or rejected id gives a trailing 0.
        notificationIntent.putExtra("URL",API.getBannerDetail()+aid);
        notificationIntent.putExtra("id",aid);

        // Request code 0 with FLAG_UPDATE_CURRENT means a later push that targets the same
        // activity reuses this pending intent and replaces its extras.
        PendingIntent pendingIntent = PendingIntent.getActivity(context,0, notificationIntent, PendingIntent.FLAG_UPDATE_CURRENT);
        NotificationManager mNotificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(context);
        mBuilder.setContentTitle(title)
                .setContentText(content)
                .setContentIntent(pendingIntent)
                .setTicker(map.get("title"))
                .setWhen(System.currentTimeMillis())
                .setPriority(Notification.PRIORITY_DEFAULT)
                .setAutoCancel(true)
                .setOngoing(false)
                .setDefaults(Notification.DEFAULT_SOUND | Notification.DEFAULT_VIBRATE)
                .setSmallIcon(R.drawable.ic_launcher);
        Notification notify = mBuilder.build();
        // The notification id is always 0, so each new push replaces the previous notification
        // instead of stacking with it.
        mNotificationManager.notify(0, notify);
        LogUtils.debug("push_dev", data);
    }


    /**
     * 获取小红点显示
     * @param taskListener
     */
    public void getRedPointState(final TaskListener<RedPoint> taskListener){
        // With a null listener no request is sent at all.
        if (taskListener != null){
            httpClient.asyncPost(API.showRedPoint(),new HttpResponse(taskListener){
                @Override
                public void onSuccess(String data) {
                    // A null body produces no callback to the listener from this method. Otherwise
                    // the parser's status chooses between onTaskSuccess with the parsed RedPoint
                    // and onTaskFaild with code 1 and the server message.
                    if (data != null){

                        LogUtils.d("小红点",data);

                        RedPointParer redPointParer = new RedPointParer(data);
                        if (redPointParer.getStatus() == JsonParser.OK){
                            taskListener.onTaskSuccess(redPointParer.getRedPoint());
                        }else {
                            taskListener.onTaskFaild(1,redPointParer.getMsg());
                        }

                    }
                }
            });
        }
    }

    
}
