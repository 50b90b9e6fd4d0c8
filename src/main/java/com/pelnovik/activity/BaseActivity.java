package com.pelnovik.activity;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.KeyEvent;
import android.view.Window;
import android.widget.Toast;

import com.pelnovik.R;
import com.pelnovik.application.ZhihuichengApplication;
import com.pelnovik.observer.ZhihuichengObserverAbstract;
import com.pelnovik.preferences.PreferencesUtil;
import com.pelnovik.util.NLog;
import com.pelnovik.util.SysExitUtil;
import com.pelnovik.version.VersionManager;
import com.pelnovik.websocket.WebsocketPackHandler;

import java.util.Timer;
import java.util.TimerTask;

/**
 * Base screen that registers itself in SysExitUtil.activityList and with the application. It also
 * provides fragment switching, double-back exit, and toast and loading-dialog helpers.
 */
public class BaseActivity extends FragmentActivity {

    /**
     * Message asking the UI handler to check the app version.
     */
    private static final int MSG_VERSION_CHANGE = 1000;

    private static final String TAG = BaseActivity.class.getSimpleName();

    /**
     * application information.
     */
    protected ZhihuichengApplication application = null;
    /**
     * SharedPreference information.
     */
    protected PreferencesUtil preferencesUtil = null;
    /**
     * whether exit program.
     */
    protected volatile Boolean isExit = false;
    /**
     * the Context of programs.
     */
    protected Context context = null;
    private ZhihuichengObserverAbstract versionObserver = null;
    /**
     * Websocket package information.
     */
    protected WebsocketPackHandler packHandler = null;
    /**
     * Handle information.
     */
    protected UIHandler uiHandler = null;
    /**
     * Switch layout of fragment.
     */
    protected Fragment replaceFragment;

    static {
        NLog.setDebug(TAG, true);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Subclasses call setContentView after super.onCreate, so this request must stay ahead of
        // it.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        initViews();
        SysExitUtil.activityList.add(this);
        initDialogInfo();
    }

    /**
     * [Initialize the view]
     */
    private void initViews() {

        application = (ZhihuichengApplication) getApplication();
        uiHandler = new UIHandler();
        // This is the base context, not the activity; showToastForLong shows its toasts through
        // it.
        context = getBaseContext();
        preferencesUtil = PreferencesUtil.getInstance();
        packHandler = WebsocketPackHandler.getSingle(getApplicationContext());
        versionObserver = new ZhihuichengObserverAbstract() {

            @Override
            public void update(Object data) {

            }
        };
    }

    /**
     * [Initializes the dialog information]
     */
    private void initDialogInfo() {
        // The application keeps the most recently created activity of this type.
        application.setActivity(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Unregistered here, paired with the observer created in initViews.
        preferencesUtil.unRegisterVersionObserver(versionObserver);
        SysExitUtil.activityList.remove(this);
    }

    /**
     * [Replacement of fragment layouts]
     * @param newReplaceFragment : replaced Fragment
     * @param data : outside data
     */
    protected void switchFragment(Fragment newReplaceFragment, Bundle data) {

        NLog.i(TAG, "switchFragment");
        FragmentManager fragmentManager = getSupportFragmentManager();
        if (newReplaceFragment != null) {
            try {
                FragmentTransaction ft = fragmentManager.beginTransaction();

                // The old fragment is removed in the same transaction that puts the new one into
                // R.id.fragment.
                if (replaceFragment != null) {
                    ft.remove(replaceFragment);
                }

                // The field is assigned before the commit, so it already points to the new
                // fragment if a later step throws.
                replaceFragment = newReplaceFragment;
                replaceFragment.setArguments(data);

                ft.replace(R.id.fragment, replaceFragment);

                ft.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE);

                // This does not throw after onSaveInstanceState, but the switch can be lost if
                // state is later restored.
                ft.commitAllowingStateLoss();

            } catch (Exception e) {
            	e.printStackTrace();
            }
            catch (Throwable e) {
            	e.printStackTrace();
            }

        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            exitBy2Click();
        }
        // super is not called; returning false marks every key, back included, as unhandled.
        return false;
    }

    /**
     * [Two times click on the exit to exit the app]
     */
    protected void exitBy2Click() {
        // The first back press arms the flag for 2000 ms. A second press inside that window
        // finishes and kills the process with System.exit(0).
        if (!isExit) {
            isExit = true;
            // Toast durations other than LENGTH_LONG show for the short time.
            Toast.makeText(this, getString(R.string.reclick_exit),
                    2000).show();
            // Each first press starts a Timer thread that clears the flag and then ends.
            final Timer tExit = new Timer();
            tExit.schedule(new TimerTask() {
                public void run() {
                    isExit = false;
                    tExit.cancel();
                }
            }, 2000);
        } else {
            finish();
            System.exit(0);
        }
    }

    /**
     * [Detection program version]
     */
    protected void checkAppVersion() {

        // The version check is queued through uiHandler, so VersionManager.checkVersion runs on
        // the thread that created it in onCreate.
        Message msg = uiHandler.obtainMessage(MSG_VERSION_CHANGE);
        msg.sendToTarget();
    }

    /**
     * Handle the UI Handler message
     * @param msg : the message need to handle
     */
    protected void handlerUIMessage(Message msg) {}

    /**
     * [Small Toast]
     * 
     * @param showTxt : text to show
     */
    protected void showToastForShort(String showTxt) {
        showToast(showTxt, Toast.LENGTH_SHORT);
    }

    /**
     * [Long time Toast show]
     * @param showTxt : text to show
     */
    protected void showToastForLong(String showTxt) {
        Toast.makeText(context, showTxt, Toast.LENGTH_LONG).show();
    }

    /**
     * [Configuration Toast]
     * @param showTxt : text to show
     * @param duration : time to show
     */
    private void showToast(String showTxt, int duration) {
        application.showToast(showTxt, duration);
    }

    /**
     * [Show loading dialog]
     */
    protected void showLoadingDialog() {
        showLoadingDialog(true);
    }

    /**
     * [Disappear loading dialog]
     */
    protected void dissMissLoadingDialog() {
        showLoadingDialog(false);
    }

    /**
     * [Loading dialog]
     * @param isShow
     */
    private void showLoadingDialog(boolean isShow) {
        // The loading dialog is shown and hidden by the application, not by this activity.
        application.sendDialogMsgToHandler(isShow);
    }

    /**
     * [Activity Handler processing class]
     */
    class UIHandler extends Handler {

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
            case MSG_VERSION_CHANGE:
                VersionManager.checkVersion(BaseActivity.this);
                break;
            default:
                // Subclasses receive every message here except MSG_VERSION_CHANGE.
                handlerUIMessage(msg);
                break;
            }
        }
    }
}
